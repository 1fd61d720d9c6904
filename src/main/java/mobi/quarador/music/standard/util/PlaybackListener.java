/*
 * The callbacks MusicExoPlayer makes: onStateChanged with STATE_ENDED when a song ends, and
 * onError when it fails.
 */
package mobi.quarador.music.standard.util;

/**
 * Hears what happens to the song MusicExoPlayer plays.
 */
public interface PlaybackListener {
    /** The song has played to its end. */
    int STATE_ENDED = 5;

    void onStateChanged(int state);

    /** The song could not be loaded or played. */
    void onError();
}
