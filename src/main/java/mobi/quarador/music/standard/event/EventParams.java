/*
 * Wraps a string-to-string map and keeps the very map passed in.
 */
package mobi.quarador.music.standard.event;

import java.util.Map;

public final class EventParams {
    public EventParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> params;
}
