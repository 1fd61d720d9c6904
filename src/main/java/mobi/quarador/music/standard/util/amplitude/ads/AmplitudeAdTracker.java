/*
 * Records ad clicks as events in the shared AmplitudeTracker, through one eagerly created
 * instance.
 */
package mobi.quarador.music.standard.util.amplitude.ads;

import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

/**
 * Logs what the user does with ads.
 */
public final class AmplitudeAdTracker {
    private static final AmplitudeAdTracker instance = new AmplitudeAdTracker();

    private AmplitudeAdTracker() {
    }

    public static AmplitudeAdTracker getInstance() {
        return instance;
    }

    public void logAdClick() {
        // The event is held in the pending list until flushEvents runs.
        AmplitudeTracker.logEvent("AdClick");
    }
}
