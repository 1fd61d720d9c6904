/*
 * Maps the players' boolean onto Playlist's shared state: true gives STATE_PLAYING, false gives
 * STATE_STOPPED.
 */
package mobi.quarador.music.aggregate.playlist;

/**
 * Told by the players whether music is playing; the playlist's state follows.
 */
public final class PlayState {

    public void setPlaying(boolean playing) {
        Playlist.getInstance().state = playing ? Playlist.STATE_PLAYING : Playlist.STATE_STOPPED;
    }
}
