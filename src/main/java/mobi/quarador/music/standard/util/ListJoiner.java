package mobi.quarador.music.standard.util;

import java.util.List;

/**
 * Joins a list into one query value, the items separated by commas.
 */
public final class ListJoiner {
    private ListJoiner() {
    }

    public static String join(List<?> items) {
        StringBuilder joined = new StringBuilder();
        for (Object item : items) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(item);
        }
        return joined.toString();
    }
}
