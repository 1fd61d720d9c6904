/*
 * Pairs a MediaPlayer with a prepared flag, which MusicExoPlayer sets from the player's prepared
 * callback, so callers can tell whether seeks and starts are accepted yet.
 */
package mobi.quarador.music.standard.util;

import android.media.MediaPlayer;

/**
 * One song's MediaPlayer in MusicExoPlayer, with whether it has finished preparing.
 */
public final class MediaPlayerHolder {
    public final MediaPlayer player;
    /**
     * Only ever set to true, and only by MusicExoPlayer's prepared listener.
     */
    public boolean prepared;

    MediaPlayerHolder(MediaPlayer player) {
        this.player = player;
    }

    /** Seeks once the song is prepared; before that there is nothing to seek in. */
    public void seekTo(int positionMs) {
        // A seek issued before preparation is dropped, not kept for later.
        if (prepared) {
            player.seekTo(positionMs);
        }
    }
}
