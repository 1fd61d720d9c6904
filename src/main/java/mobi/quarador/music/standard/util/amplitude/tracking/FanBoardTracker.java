/*
 * Counts fan board openings as a numeric user property in AmplitudeTracker, through one eagerly
 * created instance.
 */
package mobi.quarador.music.standard.util.amplitude.tracking;

import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

/**
 * Counts the visits to the fan board, as a user property.
 */
public final class FanBoardTracker {
    private static final FanBoardTracker instance = new FanBoardTracker();

    private FanBoardTracker() {
    }

    public static FanBoardTracker getInstance() {
        return instance;
    }

    public void trackOpen() {
        // Each call adds one to the count; the first call sets it to 1.
        AmplitudeTracker.increment("FanBoardOpen");
    }
}
