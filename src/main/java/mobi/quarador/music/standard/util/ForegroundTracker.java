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
}
