/*
 * Counts the lines of input text and finds where to cut it so that it keeps a given number of
 * lines; both count only '\n' as a break.
 */
package mobi.quarador.music.standard.util;

/**
 * Line limits of text input.
 */
public final class TextLimitUtil {
    private TextLimitUtil() {
    }

    /** The lines of the text: one more than its line breaks. */
    public static int getLineCount(CharSequence text) {
        // Empty text counts as one line, and "a\nb\n" counts three.
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /**
     * Where the text must be cut to keep maxLines lines: the index of the line break that starts
     * line maxLines + 1, or -1 when the text has no more lines than that.
     */
    public static int getLineLimitIndex(String text, int maxLines) {
        int lines = 1;
        for (int i = 0; i < text.length(); i++) {
            // For "a\nb\nc" with maxLines 2, the break at index 1 makes two lines and the break at
            // index 3 makes three, so 3 is returned and substring(0, 3) keeps "a\nb". ++lines runs
            // only on breaks, because && stops early.
            if (text.charAt(i) == '\n' && ++lines > maxLines) {
                return i;
            }
        }
        return -1;
    }
}
