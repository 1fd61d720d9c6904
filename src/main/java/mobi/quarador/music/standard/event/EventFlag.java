/*
 * Mutable holder for a single boolean switch, false until set.
 */
package mobi.quarador.music.standard.event;

public final class EventFlag {
    public EventFlag() {
    }

    public boolean enabled;
}
