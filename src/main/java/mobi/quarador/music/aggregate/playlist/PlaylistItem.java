/*
 * A plain holder for one playlist row: its public fields mirror the playlist table columns and
 * carry the user's marks on the song (locked, selected, liked) next to where its audio, artwork,
 * lyrics and store page come from. It has no behaviour of its own; callers read and write the
 * fields directly, and contentType holds one of the CONTENT_ string codes rather than an enum.
 */
package mobi.quarador.music.aggregate.playlist;

/**
 * One song of the playlist, as its rows in the playlist tables hold it. title is the artist (or,
 * for songs the user added, a "Type_" label), song the song's name.
 */
public final class PlaylistItem {
    /** contentType values: a song, a video, a radio stream, a Spotify track. */
    public static final String CONTENT_SONG = "0";
    public static final String CONTENT_VIDEO = "1";
    public static final String CONTENT_RADIO = "2";
    public static final String CONTENT_SPOTIFY = "3";

    public boolean locked;
    /** Whether the song is in the rotation; next and previous skip the others. */
    public boolean selected;
    public boolean liked;
    /** Kept in the server add table (as opposed to the user's own songs). */
    public boolean fromServer;
    public String title;
    /**
     * Starts as CONTENT_SONG, the same "0" that the server add table's playlist_content_type
     * column defaults to, so a row without a type reads as a song either way.
     */
    public String contentType = CONTENT_SONG;
    public String songUri;
    /** The app of the artist family the song belongs to. */
    public String packageName;
    public String song;
    public String artworkUri;
    public String storeUri;
    public String serverIndex;
    /** Where the song's audio is streamed from when that is not songUri itself. */
    public String filePath;
    public String lyricPath;
    public String modifyVersion;
    /** A Spotify track's preview. */
    public String songPreview;
    public String songPhoto;
    public int likeCounter;
    /** The server's id of a song given by URL. */
    public int remoteSongId;
    /** The raw resource of a bundled song. */
    public int localSongId;

    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal() values.
     */
    public enum ItemType {
        /**
         * TYPE_ID has ordinal 0 and TYPE_FROM_REWARD ordinal 6; new constants appended after
         * TYPE_FROM_REWARD keep every existing ordinal.
         */
        TYPE_ID,
        TYPE_MY_MUSIC,
        TYPE_SOUNDCLOUD_LINK,
        TYPE_IN_STREAM,
        TYPE_MYMUSIC_TO_ALBUM,
        TYPE_NO_DEFINE,
        TYPE_FROM_REWARD
    }
}
