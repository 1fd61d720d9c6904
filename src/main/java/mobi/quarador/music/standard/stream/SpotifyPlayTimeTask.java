package mobi.quarador.music.standard.stream;

import mobi.quarador.music.standard.util.ForegroundTracker;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

/**
 * Records Spotify play time in the foreground or background.
 */
final class SpotifyPlayTimeTask implements Runnable {

    final SpotifyMusic music;

    SpotifyPlayTimeTask(SpotifyMusic music) {
        this.music = music;
    }

    // Counts play time in foreground or background.
    @Override
    public final void run() {
        // Foreground state is sampled when the task runs, not when it was scheduled. Each run
        // bumps exactly one counter and logs one matching event.
        if (ForegroundTracker.instance.isForeground()) {
            music.foregroundCount++;
            AmplitudeTracker.logEvent("PTS_Foreground");
        } else {
            music.backgroundCount++;
            AmplitudeTracker.logEvent("PTS_Background");
        }

        AmplitudeTracker.flushEvents();
    }

}
