/*
 * Process-wide playlist singleton shared by the list screen, the click listeners and the player.
 * load seeds and re-reads the two SQLite databases. Each database method opens its handles, uses
 * them and closes them again, so no connection stays open between calls. The move methods only
 * change currentIndex, stepping over songs out of the rotation, and the getters below them read
 * fields of the song at that index. refresh pushes the current items to the manager's adapter.
 */
package mobi.quarador.music.aggregate.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import quarador.android.a810dishapatani.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import mobi.quarador.music.aggregate.AggregateManager;
import mobi.quarador.music.aggregate.provider.PlaylistDbHelper;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.PlaylistLoader;

/**
 * The playlist: the songs in play order and the current one. Songs live in two databases: the
 * server database holds the artist's playlist (seeded from the shipped playlist file), the user
 * database the songs the user added and the user's marks on every song. items is one list, kept
 * for the life of the process, which the list view shows: the artist's songs, then the user's.
 */
public final class Playlist {
    /**
     * state holds one of these two; PlayState writes it from the players.
     */
    public static final int STATE_PLAYING = 0;
    public static final int STATE_STOPPED = 1;
    /** Values of the "repeatFunction" preference: the list starts over after its end, or one song repeats. */
    public static final int REPEAT_ALL = 0;
    public static final int REPEAT_ONE = 1;
    /** The package of songs the user added. */
    static final String MY_MUSIC = "MyMusic";

    private static Playlist instance;

    /**
     * Rebuilt in place with clear and addAll, so the list object itself is never replaced.
     */
    public final List<PlaylistItem> items = new ArrayList<>();
    /**
     * Index into items. It may fall outside the list: currentItem then returns null, while the
     * direct getters near the end of the class assume it is valid.
     */
    public int currentIndex;
    public int state = STATE_STOPPED;
    /** Set when the user was told the playlist is being synced; the next play reloads it. */
    public boolean syncRequested;
    /** Set when items holds changes the databases lack. */
    public boolean dirty;
    public Context context;
    public String packageName;
    /**
     * Both names are database files in the app's private storage, created on first open.
     */
    public final String userDbName = "playlist_user.db";
    public final String serverDbName = "playlist_server.db";
    /**
     * After prepareAddTables, the add handles are the same objects as userDb and serverDb, so
     * closing either name closes the connection.
     */
    public SQLiteDatabase userAddDb;
    public SQLiteDatabase serverAddDb;
    /** The song another app of the family asked this one to play (AssignedSongName). */
    public String assignedSongName;
    /**
     * Open only between openUserDb and closeUserDb; applyState reads its state table.
     */
    private SQLiteDatabase userDb;
    private SQLiteDatabase serverDb;
    /** Set when the current song failed, so the next move leaves it even on repeat-one. */
    private boolean playError;
    private final Random random = new Random();

    private Playlist() {
    }

    /**
     * Lazily created under the class lock and never replaced.
     */
    public static synchronized Playlist getInstance() {
        if (instance == null) {
            instance = new Playlist();
        }
        return instance;
    }

    /**
     * Reads the playlist from the databases. The artist's playlist is seeded from the shipped file
     * when this package has none yet, or always with force.
     */
    public void load(boolean force) {
        // context and packageName are set here and used by the other methods, so load must run
        // before them.
        context = SysApplication.getAppContext();
        packageName = context.getPackageName();
        // Only the server database is opened here, so prepareAddTables prepares the user add table
        // only if userDb was already open.
        openServerDb();
        prepareAddTables();
        try {
            // The query only tests whether this package has any server row; the selected column is
            // irrelevant.
            Cursor rows = serverAddDb.query(PlaylistDbHelper.SERVER_ADD_TABLE, new String[]{"playlist_song"},
                    "playlist_package=?", new String[]{packageName}, null, null, null);
            boolean empty = !rows.moveToFirst();
            rows.close();
            // Seeding runs on first use of the package or when forced, for example after a sync
            // request.
            if (force || empty) {
                seed();
            }
        } finally {
            // closeServerDb closes the shared connection, so closeServerAddDb then finds it closed
            // and only clears the reference.
            closeServerDb();
            closeServerAddDb();
        }
        // Server songs are read first and user songs second; each reload keeps the other kind
        // already in items, so the result is the artist's songs followed by the user's.
        reloadServerSongs();
        reloadUserSongs();
        // items now matches the databases.
        dirty = false;
    }

    /** Replaces this package's songs in the server add table with the shipped playlist file's. */
    private void seed() {
        // Fallback title for shipped entries without an "artist" key.
        String artistName = context.getString(R.string.artistName);
        // Deleting this package's rows first means a forced seed replaces them rather than
        // duplicating them.
        serverAddDb.delete(PlaylistDbHelper.SERVER_ADD_TABLE, "playlist_package=?", new String[]{packageName});
        List<HashMap<String, Object>> songs = PlaylistLoader.loadPlaylist();
        for (int i = 0; i < songs.size(); i++) {
            HashMap<String, Object> song = songs.get(i);
            ContentValues values = new ContentValues();
            values.put("playlist_package", packageName);
            values.put("playlist_title", text(song, "artist", artistName));
            values.put("playlist_song", text(song, "song", ""));
            // New rows start in the rotation, not liked, with a count of 0; marks from the state
            // table override these on read.
            values.put("playlist_select", 1);
            values.put("playlist_like", 0);
            values.put("playlist_like_counter", 0);
            values.put("playlist_song_uri", text(song, "uri", ""));
            values.put("playlist_artwork_uri", text(song, "artwork", ""));
            values.put("playlist_store_uri", text(song, "store", ""));
            // The server index is 0-based text and the song id is 1-based: the third entry (i = 2)
            // gets "2" and id 3. readSongs later files the id as remote or local.
            values.put("playlist_song_server_index", String.valueOf(i));
            values.put("playlist_file_path", text(song, "stream", ""));
            values.put("playlist_song_id", i + 1);
            values.put("playlist_lyric_path", "");
            values.put("playlist_modify_version", "1");
            values.put("playlist_content_type", text(song, "type", PlaylistItem.CONTENT_SONG));
            values.put("playlist_song_preview", text(song, "preview", ""));
            values.put("playlist_song_photo", text(song, "photo", ""));
            serverAddDb.insert(PlaylistDbHelper.SERVER_ADD_TABLE, null, values);
        }
    }

    /**
     * A missing or null value gives the fallback; any other value becomes its string form, so the
     * number 7 becomes "7".
     */
    private static String text(HashMap<String, Object> song, String key, String fallback) {
        Object value = song.get(key);
        return value == null ? fallback : String.valueOf(value);
    }

    public void openUserDb() {
        userDb = context.openOrCreateDatabase(userDbName, Context.MODE_PRIVATE, null);
        // The state table is created on every open, before any state query or write.
        PlaylistDbHelper.createStateTable(userDb);
    }

    public void openServerDb() {
        serverDb = context.openOrCreateDatabase(serverDbName, Context.MODE_PRIVATE, null);
    }

    /** The add tables live in the open user and server databases. */
    public void prepareAddTables() {
        // Each add table is prepared only when its database is open at this moment.
        if (userDb != null) {
            userAddDb = userDb;
            PlaylistDbHelper.createUserAddTable(userAddDb);
        }
        if (serverDb != null) {
            serverAddDb = serverDb;
            PlaylistDbHelper.createServerAddTable(serverAddDb);
        }
    }

    public void closeUserDb() {
        close(userDb);
        userDb = null;
    }

    public void closeServerDb() {
        close(serverDb);
        serverDb = null;
    }

    public void closeUserAddDb() {
        close(userAddDb);
        userAddDb = null;
    }

    public void closeServerAddDb() {
        close(serverAddDb);
        serverAddDb = null;
    }

    private static void close(SQLiteDatabase db) {
        // The isOpen check lets aliased handles be closed twice in a row without calling close on
        // an already-closed database.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /** Stores the user's marks on one song; the user database must be open. */
    public void saveSongState(String packageName, String title, String song, int select, int like,
                              int likeCounter, String songUri) {
        // Deleting first keeps one row per package and song URI, so repeated saves replace the
        // marks instead of piling up rows.
        userDb.delete(PlaylistDbHelper.STATE_TABLE, "playlist_package=? AND playlist_song_uri=?",
                new String[]{packageName, songUri});
        ContentValues values = new ContentValues();
        values.put("playlist_package", packageName);
        values.put("playlist_title", title);
        values.put("playlist_song", song);
        values.put("playlist_select", select);
        values.put("playlist_like", like);
        values.put("playlist_like_counter", likeCounter);
        values.put("playlist_song_uri", songUri);
        userDb.insert(PlaylistDbHelper.STATE_TABLE, null, values);
    }

    /** Reads the artist's songs anew, in front of the user's. */
    public void reloadServerSongs() {
        // The user database is opened as well, because readSongs applies the state table through
        // userDb.
        openUserDb();
        openServerDb();
        prepareAddTables();
        List<PlaylistItem> songs;
        try {
            // Reading happens inside try so the handles are closed even if a query fails.
            songs = readSongs(serverAddDb, PlaylistDbHelper.SERVER_ADD_TABLE, true);
        } finally {
            closeUserDb();
            closeServerDb();
            closeUserAddDb();
            closeServerAddDb();
        }
        // The current song is captured before items is rebuilt, so keepCurrent can find it again
        // among the new objects.
        PlaylistItem current = currentItem();
        List<PlaylistItem> userSongs = new ArrayList<>();
        // User songs already in items are kept as they are; only the server part is read anew.
        for (PlaylistItem item : items) {
            if (!item.fromServer) {
                userSongs.add(item);
            }
        }
        items.clear();
        items.addAll(songs);
        items.addAll(userSongs);
        keepCurrent(current);
    }

    /** Reads the user's songs anew, after the artist's. */
    public void reloadUserSongs() {
        openUserDb();
        prepareAddTables();
        List<PlaylistItem> songs;
        try {
            // User rows are read with fromServer false, so the server-only columns are not read
            // for them.
            songs = readSongs(userAddDb, PlaylistDbHelper.USER_ADD_TABLE, false);
        } finally {
            closeUserDb();
            closeUserAddDb();
        }
        PlaylistItem current = currentItem();
        List<PlaylistItem> serverSongs = new ArrayList<>();
        for (PlaylistItem item : items) {
            if (item.fromServer) {
                serverSongs.add(item);
            }
        }
        items.clear();
        items.addAll(serverSongs);
        items.addAll(songs);
        keepCurrent(current);
    }

    /** Rows of one add table, with the user's marks from the state table applied. */
    private List<PlaylistItem> readSongs(SQLiteDatabase db, String table, boolean fromServer) {
        List<PlaylistItem> songs = new ArrayList<>();
        // Ordered by rowid, which is insertion order, so the seed's order becomes the play order.
        Cursor rows = db.query(table, null, null, null, null, null, "rowid");
        try {
            while (rows.moveToNext()) {
                PlaylistItem item = new PlaylistItem();
                item.fromServer = fromServer;
                item.packageName = string(rows, "playlist_package");
                item.title = string(rows, "playlist_title");
                item.song = string(rows, "playlist_song");
                // Stored as integers; only 1 counts as true.
                item.selected = rows.getInt(rows.getColumnIndexOrThrow("playlist_select")) == 1;
                item.liked = rows.getInt(rows.getColumnIndexOrThrow("playlist_like")) == 1;
                item.likeCounter = rows.getInt(rows.getColumnIndexOrThrow("playlist_like_counter"));
                item.songUri = string(rows, "playlist_song_uri");
                item.artworkUri = string(rows, "playlist_artwork_uri");
                item.storeUri = string(rows, "playlist_store_uri");
                if (fromServer) {
                    item.serverIndex = string(rows, "playlist_song_server_index");
                    item.filePath = string(rows, "playlist_file_path");
                    item.lyricPath = string(rows, "playlist_lyric_path");
                    item.modifyVersion = string(rows, "playlist_modify_version");
                    item.contentType = string(rows, "playlist_content_type");
                    item.songPreview = string(rows, "playlist_song_preview");
                    item.songPhoto = string(rows, "playlist_song_photo");
                    int id = rows.getInt(rows.getColumnIndexOrThrow("playlist_song_id"));
                    String uri = item.songUri == null ? "" : item.songUri.toLowerCase();
                    if (uri.startsWith("http://") || uri.startsWith("https://")) {
                        item.remoteSongId = id;
                    } else {
                        item.localSongId = id;
                    }
                }
                // Marks in the state table override the add table's select, like and counter.
                applyState(item);
                songs.add(item);
            }
        } finally {
            rows.close();
        }
        return songs;
    }

    private void applyState(PlaylistItem item) {
        // The lookup is by package and URI, with a null URI looked up as "", and the user database
        // must be open.
        Cursor state = userDb.query(PlaylistDbHelper.STATE_TABLE,
                new String[]{"playlist_select", "playlist_like", "playlist_like_counter"},
                "playlist_package=? AND playlist_song_uri=?",
                new String[]{item.packageName, item.songUri == null ? "" : item.songUri}, null, null, null);
        try {
            // Only the first matching row is applied.
            if (state.moveToFirst()) {
                item.selected = state.getInt(0) == 1;
                item.liked = state.getInt(1) == 1;
                item.likeCounter = state.getInt(2);
            }
        } finally {
            state.close();
        }
    }

    private static String string(Cursor rows, String column) {
        return rows.getString(rows.getColumnIndexOrThrow(column));
    }

    /** After a reload, the same song stays current if it is still there. */
    private void keepCurrent(PlaylistItem current) {
        // The match is by package and URI rather than by object, since a reload creates new
        // PlaylistItem objects.
        if (current != null) {
            for (int i = 0; i < items.size(); i++) {
                PlaylistItem item = items.get(i);
                if (TextUtils.equals(item.packageName, current.packageName)
                        && TextUtils.equals(item.songUri, current.songUri)) {
                    currentIndex = i;
                    return;
                }
            }
        }
        // If the song is gone, an index still in range now points at whatever song sits there. An
        // index past the end resets to 0: for example, index 5 with 3 items left becomes 0.
        if (currentIndex >= items.size()) {
            currentIndex = 0;
        }
    }

    /** Whether the databases would be rewritten with something: there are songs to write. */
    public boolean hasPendingChanges() {
        // True whenever items is non-empty, whatever the dirty flag says.
        return !items.isEmpty();
    }

    /** There is nothing to play. */
    public boolean needsSync() {
        return items.isEmpty();
    }

    /** The current song, or null with an empty playlist. */
    public PlaylistItem currentItem() {
        // Null also when the index is negative or past the end.
        return currentIndex >= 0 && currentIndex < items.size() ? items.get(currentIndex) : null;
    }

    /** Puts the song in the rotation. */
    public void select(PlaylistItem item) {
        item.selected = true;
        dirty = true;
    }

    public void setPlayError(boolean playError) {
        this.playError = playError;
    }

    /**
     * Stays on the current song, or moves on to the next one in the rotation if it is out of it.
     * After a sync request the playlist is read anew first. Returns whether the song is a video.
     */
    public boolean moveToCurrent() {
        // The flag is cleared before the forced load, which reseeds this package's server rows
        // from the shipped file.
        if (syncRequested) {
            syncRequested = false;
            load(true);
        }
        // A fresh start on the current song clears any earlier failure.
        playError = false;
        PlaylistItem item = currentItem();
        // A missing or out-of-rotation song moves forward to the next song in the rotation. For
        // example, with index 2 out and 3 in, the index becomes 3.
        if (item == null || !item.selected) {
            currentIndex = step(currentIndex, 1);
        }
        return isVideo();
    }

    /**
     * Moves to the next song by the "repeatFunction" and "isShuffle" preferences: repeat-one stays
     * (unless the song failed), shuffle picks another song of the rotation at random, and
     * otherwise the next song of the rotation follows, the first after the last. Returns whether
     * the song is a video.
     */
    public boolean moveDown() {
        // The preferences are read on every move, so a change applies from the next song on.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean failed = playError;
        playError = false;
        // With repeat-one and no failure the index stays. After a failure it moves as in
        // repeat-all, so a broken song is not replayed forever.
        if (failed || preferences.getInt("repeatFunction", REPEAT_ALL) != REPEAT_ONE) {
            currentIndex = preferences.getBoolean("isShuffle", false) ? randomOther() : step(currentIndex, 1);
        }
        return isVideo();
    }

    /** Moves to the previous song of the rotation, the last before the first. */
    public void moveUp() {
        playError = false;
        currentIndex = step(currentIndex, -1);
    }

    /** Moves to the song another app asked for, if the playlist has it. */
    public void moveToAssigned() {
        playError = false;
        for (int i = 0; i < items.size(); i++) {
            // Song names are compared exactly and the first match wins; with no match the index is
            // unchanged.
            if (items.get(i).song != null && items.get(i).song.equals(assignedSongName)) {
                currentIndex = i;
                break;
            }
        }
        // Cleared whether found or not, so a later call does not jump again.
        assignedSongName = null;
    }

    /** The nearest song of the rotation in the direction given, going round; from itself if none. */
    private int step(int from, int direction) {
        // floorMod keeps the index in range for negative sums. With size 4 and from 3 going +1, k
        // = 1 tests 0 and k = 2 tests 1. Going -1 from 0 tests 3 first. At k = size the song
        // itself is tested, and an empty list skips the loop and returns from.
        int size = items.size();
        for (int k = 1; k <= size; k++) {
            int i = Math.floorMod(from + direction * k, size);
            if (items.get(i).selected) {
                return i;
            }
        }
        return from;
    }

    /** Another song of the rotation, at random; the current one if it is alone. */
    private int randomOther() {
        // The current index is excluded, so shuffle never picks the same song while another is in
        // the rotation.
        List<Integer> others = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex && items.get(i).selected) {
                others.add(i);
            }
        }
        return others.isEmpty() ? currentIndex : others.get(random.nextInt(others.size()));
    }

    private boolean isVideo() {
        PlaylistItem item = currentItem();
        // A missing content type counts as not video.
        return item != null && PlaylistItem.CONTENT_VIDEO.equals(item.contentType);
    }

    /**
     * A song of another app of the family is played by that app: playing it here means handing it
     * over.
     */
    public boolean hasPendingAction() {
        PlaylistItem item = currentItem();
        // Songs of this app and the user's own songs play here; any other package's songs are
        // handed over.
        return item != null && !MY_MUSIC.equals(item.packageName) && !packageName.equals(item.packageName);
    }

    public void runPendingAction() {
        PlaylistItem item = currentItem();
        // currentItem must be non-null, so call this only after hasPendingAction returned true.
        AggregateManager.getInstance().gotoOtherMusicApp(item.packageName, item.song);
    }

    /** A bundled song has no URI, only its raw resource. */
    public SONG_TYPE getSongType() {
        // This getter and those below index items directly, so currentIndex must point at an
        // existing song.
        PlaylistItem item = items.get(currentIndex);
        // An empty URI with a nonzero local id gives SONG_TYPE_ID; any non-empty URI gives
        // SONG_TYPE_URI whatever the id.
        return TextUtils.isEmpty(item.songUri) && item.localSongId != 0
                ? SONG_TYPE.SONG_TYPE_ID : SONG_TYPE.SONG_TYPE_URI;
    }

    /** The current bundled song's raw resource, or -1. */
    public int getSongResId() {
        return getSongType() == SONG_TYPE.SONG_TYPE_ID ? items.get(currentIndex).localSongId : -1;
    }

    public String getUriType() {
        return items.get(currentIndex).contentType;
    }

    public String getUri() {
        return items.get(currentIndex).songUri;
    }

    /** The audio of a song given by URL: its file path if it has one, else the URL itself. */
    public String getStreamUrl() {
        PlaylistItem item = items.get(currentIndex);
        // filePath comes from the shipped entry's "stream" key; without one, the song URI is
        // streamed.
        return TextUtils.isEmpty(item.filePath) ? item.songUri : item.filePath;
    }

    public String getPreviewUrl() {
        return items.get(currentIndex).songPreview;
    }

    public String getSongTitle() {
        PlaylistItem item = currentItem();
        return item == null ? "" : item.song;
    }

    /** The raw resource holding the current song's lyrics, or 0. */
    public int getLyricsId() {
        PlaylistItem item = currentItem();
        if (item == null || TextUtils.isEmpty(item.lyricPath)) {
            return 0;
        }
        // getIdentifier looks up a raw resource by name in this package and returns 0 when there
        // is none.
        return context.getResources().getIdentifier(item.lyricPath, "raw", packageName);
    }

    /**
     * Shows the playlist anew in the list view; with showCurrent the current song's group is
     * opened.
     */
    public void refresh(boolean showCurrent) {
        // A missing manager or adapter means no list screen is showing, so there is nothing to
        // update.
        AggregateManager manager = AggregateManager.instance;
        if (manager == null || manager.playlistAdapter == null) {
            return;
        }
        // The adapter regroups from items before the list redraws, so groupOf below sees the new
        // groups.
        manager.playlistAdapter.notifyDataSetChanged();
        PlaylistItem item = currentItem();
        if (showCurrent && item != null) {
            ExpandableListView listView = manager.listView;
            int group = manager.playlistAdapter.groupOf(item);
            // The group is expanded only when it is closed.
            if (group >= 0 && !listView.isGroupExpanded(group)) {
                listView.expandGroup(group);
            }
        }
    }

    /**
     * How the current song is found: a bundled raw resource (by id), or a URI.
     */
    public enum SONG_TYPE {
        /**
         * The song is played from the raw resource given by getSongResId.
         */
        SONG_TYPE_ID,
        /**
         * The song is played from getUri or getStreamUrl.
         */
        SONG_TYPE_URI
    }
}
