package mobi.quarador.music.aggregate.playlist;

/**
 * How the current song is found: a bundled raw resource (by id), or a URI.
 */
public enum Playlist$SONG_TYPE {
    SONG_TYPE_ID,
    SONG_TYPE_URI
}
