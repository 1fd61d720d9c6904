/*
 * Passes the events held in AmplitudeTracker on, through one eagerly created instance.
 */
package mobi.quarador.music.standard.util.amplitude.analytics;

import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

/**
 * Sends what the analytics session has gathered.
 */
public final class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void flush() {
        // The pending event list is emptied once it has been handed over.
        AmplitudeTracker.flushEvents();
    }
}
