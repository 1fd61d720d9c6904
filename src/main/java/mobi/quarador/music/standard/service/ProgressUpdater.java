/*
 * Reads position and duration each second from either the ExoPlayer wrapper or the shared Spotify
 * player, writes them into the service's seek bar and time views, and posts itself on the service
 * handler one second later. For a Spotify preview near its end, it also queues a volume fade on
 * the player's own handler. It shares state with MusicService and reads it fresh on every tick:
 * the current player choice, musicType, the views and the handler.
 */
package mobi.quarador.music.standard.service;

import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.spotify.sdk.android.player.Metadata;
import com.spotify.sdk.android.player.PlaybackState;

import mobi.quarador.music.standard.stream.SpotifyMusic;
import mobi.quarador.music.standard.util.MusicExoPlayer;

/**
 * Each second, this refreshes the seek bar and times from whichever player is current. The repost
 * sits inside the try, so any exception ends the chain until something posts it again.
 */
final class ProgressUpdater implements Runnable {
    /**
     * Fields of the service are read on each run rather than copied here, so a view or player the
     * service swaps in is picked up on the next tick.
     */
    final MusicService service;

    ProgressUpdater(MusicService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            int duration = 0;
            if (MusicService.getCurrentPlayer() == MusicService.MusicPlayer.EXO) {
                // For radio, duration stays 0, so the bar max is 0 and the total shows "0:00".
                if (service.musicType != MusicService.MusicType.RADIO) {
                    MusicExoPlayer exoPlayer = service.exoPlayer;
                    int total;
                    // Until the player is prepared its duration is unknown, and asking for it is an
                    // error on a device, so total stays 0.
                    if (exoPlayer.mediaPlayer == null || !exoPlayer.mediaPlayer.prepared) {
                        total = 0;
                    } else {
                        total = (int) exoPlayer.mediaPlayer.player.getDuration();
                    }
                    // Position is read as soon as the player object exists, even before it is
                    // prepared; with no player it stays 0.
                    int position = 0;
                    if (exoPlayer.mediaPlayer != null) {
                        position = (int) exoPlayer.mediaPlayer.player.getCurrentPosition();
                    }

                    service.seekBar.setProgress(position);
                    service.currentTimeView.setText(MusicService.formatTime(position));
                    // Within the last 3000 ms of a preview, e.g. total 30000 and position 27500,
                    // remaining is 2500 ms. The type is reset to NONE so this is scheduled only
                    // once. With no known total yet, a later tick does it.
                    if (exoPlayer.playingType == MusicExoPlayer.PlayingType.SPOTIFY_PREVIEW && total > 0 && position >= total - 3000) {
                        int remaining = total - position;
                        if (exoPlayer.mediaPlayer != null) {
                            float volume = exoPlayer.getVolume();
                            // The fade gets the remaining milliseconds and the volume at this
                            // moment, and starts 100 ms later on the player's handler.
                            exoPlayer.handler.postDelayed(new MusicExoPlayer.FadeOut(exoPlayer, remaining, volume), 100L);
                        }
                        exoPlayer.playingType = MusicExoPlayer.PlayingType.NONE;
                    }
                    duration = total;
                }
            } else if (MusicService.getCurrentPlayer() == MusicService.MusicPlayer.SPOTIFY) {
                SpotifyMusic music = SpotifyMusic.getShared();
                if (music.player != null) {
                    Metadata metadata = music.player.getMetadata();
                    if (metadata != null && metadata.currentTrack != null) {
                        // durationMs is a long; the int cast holds for lengths under about 24.8
                        // days (2147483647 ms).
                        duration = (int) metadata.currentTrack.durationMs;
                    }
                }
                SpotifyMusic shared = SpotifyMusic.getShared();
                TextView view = service.currentTimeView;
                ProgressBar bar = service.seekBar;
                if (shared.player != null) {
                    PlaybackState playbackState = shared.player.getPlaybackState();
                    // The Spotify position goes through SpotifyMusic's formatter, while the total
                    // below goes through MusicService.formatTime.
                    view.setText(SpotifyMusic.formatTime(playbackState.positionMs));
                    bar.setProgress((int) playbackState.positionMs);
                }
            }

            // Applied for every player; with NONE, or with Spotify metadata missing, the duration
            // is 0.
            service.seekBar.setMax(duration);
            service.totalTimeView.setText(MusicService.formatTime(duration));
            // The same instance is posted again, so every outside post starts its own chain; two
            // posts give two ticks a second.
            service.handler.postDelayed(this, 1000L);
        } catch (Exception e) {
            Log.e("MusicService", "UpdateSongTime - e: " + e);
        }
    }
}
