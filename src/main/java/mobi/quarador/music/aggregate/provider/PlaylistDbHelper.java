/*
 * Manages two kinds of SQLite storage: the helper's own music_provider.db with a single songs
 * table, and playlist tables that the static methods create in whatever database the caller
 * passes. The instance methods go through the db field, so open() must run before queryAll or
 * insertSong. The three static table builders share SONG_COLUMNS and each adds its own extra
 * columns.
 */
package mobi.quarador.music.aggregate.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite tables of the music player. This helper's own database holds the artist's bundled
 * songs, which MusicProvider offers; the static methods make the playlist's tables in the
 * databases Playlist keeps.
 */
public final class PlaylistDbHelper extends SQLiteOpenHelper {
    /**
     * onCreate runs only when this database file does not yet exist, and the version passed below
     * is 1 with an onUpgrade that does nothing, so changing the songs schema alone leaves existing
     * databases as they are.
     */
    static final String NAME = "music_provider.db";
    static final String SONGS = "songs";

    public static final String STATE_TABLE = "playlist_state_table";
    public static final String USER_ADD_TABLE = "playlist_user_add_table";
    public static final String SERVER_ADD_TABLE = "playlist_server_add_table";

    /** Columns every playlist table has: one song and the user's marks on it. */
    private static final String SONG_COLUMNS = "playlist_package text, playlist_title text, "
            + "playlist_song text, playlist_select integer, playlist_like integer, "
            + "playlist_like_counter integer, playlist_song_uri text";

    /**
     * Null until open() is called; queryAll and insertSong dereference it.
     */
    public SQLiteDatabase db;

    public PlaylistDbHelper(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + SONGS + " (_id integer primary key autoincrement, "
                + "artist text, song text, song_uri text, artwork_uri text, store_uri text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /** Every bundled song, in the order added. */
    public Cursor queryAll() {
        // A null column list returns every column, and ordering by the autoincrement _id gives
        // insertion order.
        return db.query(SONGS, null, null, null, null, null, "_id");
    }

    public long insertSong(String artist, String song, String songUri, String artworkUri, String storeUri) {
        ContentValues values = new ContentValues();
        values.put("artist", artist);
        values.put("song", song);
        values.put("song_uri", songUri);
        values.put("artwork_uri", artworkUri);
        values.put("store_uri", storeUri);
        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted,
        // rather than throwing.
        return db.insert(SONGS, null, values);
    }

    /** The user's marks on each song, by package and song URI. */
    public static void createStateTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets callers run this each time a playlist database is opened without
        // failing on the second run.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + STATE_TABLE + " (" + SONG_COLUMNS + ")");
    }

    /** Songs the user added. */
    public static void createUserAddTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_ADD_TABLE + " (" + SONG_COLUMNS
                + ", playlist_artwork_uri text, playlist_store_uri text)");
    }

    /** Songs from the artist's playlist. */
    public static void createServerAddTable(SQLiteDatabase db) {
        // The server table holds the most: the shared columns, artwork and store URIs, then server
        // index, file path, song id, lyric path, modify version and content type, preview and
        // photo.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SERVER_ADD_TABLE + " (" + SONG_COLUMNS
                + ", playlist_artwork_uri text, playlist_store_uri text, "
                + "playlist_song_server_index text, playlist_file_path text, "
                + "playlist_song_id integer, playlist_lyric_path text, "
                + "playlist_modify_version text, playlist_content_type text DEFAULT \"0\", "
                + "playlist_song_preview text DEFAULT \"\", playlist_song_photo text DEFAULT \"\")");
    }
}
