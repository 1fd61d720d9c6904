/*
 * Holds two flags that other code sets: a per-instance foreground flag reached through the static
 * instance field, and a static commentPageVisible flag. There is no logic beyond the plain get and
 * set.
 */
package mobi.quarador.music.standard.util;

/**
 * Tells whether one of the app's screens is in the foreground. SysApplication creates the
 * instance.
 */
public final class ForegroundTracker {
    public static ForegroundTracker instance;
    private boolean foreground;

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isForeground() {
        return foreground;
    }

    /** Whether a comment screen is shown. */
    public static boolean commentPageVisible;

    public static void setCommentPageVisible(boolean visible) {
        commentPageVisible = visible;
    }
}
