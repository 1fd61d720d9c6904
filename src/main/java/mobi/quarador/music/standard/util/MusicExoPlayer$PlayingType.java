package mobi.quarador.music.standard.util;

/**
 * What MusicExoPlayer is playing: a song, or a Spotify preview, which fades in and out.
 */
public enum MusicExoPlayer$PlayingType {
    NONE,
    SPOTIFY_PREVIEW
}
