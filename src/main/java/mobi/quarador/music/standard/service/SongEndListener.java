/*
 * Passes a player's per-song callbacks to MusicService.skipToNext, with false when the song
 * finishes and true when the player reports an error.
 */
package mobi.quarador.music.standard.service;

import android.util.Log;

import mobi.quarador.music.standard.util.PlaybackListener;

/**
 * Per-song listener: end of playback (state 5) skips normally, and an error skips with the error
 * flag set.
 */
final class SongEndListener implements PlaybackListener {
    final MusicService service;

    SongEndListener(MusicService service) {
        this.service = service;
    }

    @Override
    public final void onStateChanged(int state) {
        // 5: playback ended
        if (state == 5) {
            // Every other state is ignored, so only this one moves the queue on.
            MusicService.skipToNext(false);
        }
    }

    @Override
    public final void onError() {
        Log.e("MusicService", "setAndStartPlay - onError");
        MusicService.skipToNext(true);
    }
}
