/*
 * Small string helpers for building query values: a numeric-id check, a non-empty check and comma
 * joining.
 */
package mobi.quarador.music.standard.util;

import java.util.List;

/**
 * Joins a list into one query value, the items separated by commas.
 */
public final class ListJoiner {
    private ListJoiner() {
    }

    /** Whether the text is an id: 1 to 18 digits. */
    public static boolean isNumeric(String text) {
        // matches needs the whole text to match, so "12a" fails. Capping at 18 digits keeps every
        // accepted id within a long.
        return text.matches("\\d{1,18}");
    }

    /** Whether the text has at least one character. */
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static String join(List<?> items) {
        StringBuilder joined = new StringBuilder();
        for (Object item : items) {
            // A comma goes before every item but the first: [1, 2, 3] gives "1,2,3", and an empty
            // list gives "". A null item appears as "null".
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(item);
        }
        return joined.toString();
    }
}
