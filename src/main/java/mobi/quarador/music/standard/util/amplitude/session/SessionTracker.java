/*
 * Copies the app's premium flag into the tracking session and asks the app's tracker to refresh
 * user properties; one eagerly created instance serves everyone.
 */
package mobi.quarador.music.standard.util.amplitude.session;

import com.tracking.TrackingSession;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * Keeps the analytics session's user attributes in step with the app's state.
 */
public final class SessionTracker {
    private static final SessionTracker instance = new SessionTracker();

    private SessionTracker() {
    }

    public static SessionTracker getInstance() {
        return instance;
    }

    /** The subscription may have changed: the session takes the current state and sends it again. */
    public void refreshSession() {
        SysApplication app = SysApplication.getInstance();
        TrackingSession.getInstance().premiumUser = app.premiumUser;
        // Both session fields come from the same premiumUser flag, so they always agree after a
        // refresh.
        TrackingSession.getInstance().subscribed = app.premiumUser;
        // The refresh is called after both fields are set, so it sees the new state.
        app.tracker.refreshUserProperties();
    }
}
