/*
 * Process-wide singleton that prepares the aggregated playlist, binds it to an expandable list and
 * saves edits before handing control to another app. The expected order is init with any context,
 * then initData, then bindView from an activity whose layout has R.id.content; appContext stays
 * null until init runs. initData seeds the song table and loads Playlist, and
 * SysApplication.aggregateReady stops that work from repeating within the process. The listener
 * classes receive this manager and read playlistAdapter. gotoOtherMusicApp calls saveNewDbData,
 * which rebuilds the playlist databases from Playlist's in-memory items, before starting the
 * target app.
 */
package mobi.quarador.music.aggregate;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;
import android.widget.ExpandableListView;

import quarador.android.a810dishapatani.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.aggregate.adapter.PlaylistAdapter;
import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.aggregate.provider.ArtistInfo;
import mobi.quarador.music.aggregate.provider.MusicProvider;
import mobi.quarador.music.aggregate.provider.PlaylistDbHelper;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.util.PlayerListEnum;
import mobi.quarador.music.standard.util.ServiceActions;

public final class AggregateManager
{
    /**
     * Created on the first getInstance call, with no locking.
     */
    public static AggregateManager instance;
    /**
     * Set by bindView and read by the long-press listener to map list positions to items; it is
     * null until bindView runs with data loaded.
     */
    public PlaylistAdapter    playlistAdapter;
    public ExpandableListView listView;
    /**
     * The application context from init, so the singleton holds no activity.
     */
    Context appContext;
    /**
     * Copied from SysApplication.aggregateReady at the start of initData; bindView does nothing
     * while it is false.
     */
    private boolean dataLoaded;
    private boolean launching;
    private boolean navigating;

    private AggregateManager() {

    }

    public static AggregateManager getInstance()
    {
        if (instance == null) instance = new AggregateManager();
        return AggregateManager.instance;
    }

    public final void init(final Context context)
    {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns at once if SysApplication.aggregateReady is already set; otherwise it seeds and
     * loads, then sets that flag. It returns true in every path and marks the data ready even
     * after logging an exception. force only goes on to Playlist.load.
     */
    public final boolean initData(final boolean force)
    {
        dataLoaded = ((SysApplication)appContext.getApplicationContext()).aggregateReady;
        if (dataLoaded) return true;
        try {
            final MusicProvider provider = MusicProvider.getInstance(appContext);
            // The cursor only tells whether the table already has rows; the database is closed and
            // reopened before any insert.
            provider.dbHelper = new PlaylistDbHelper(provider.context);
            provider.dbHelper.open();
            final Cursor cursor = provider.dbHelper.queryAll();
            final boolean moveToFirst = cursor.moveToFirst();
            cursor.close();
            provider.dbHelper.db.close();
            // Songs are inserted only into an empty table, so later runs add no duplicates, while
            // the assigned list is rebuilt every time.
            final boolean tableEmpty = !moveToFirst;
            provider.dbHelper.open();
            final String packageName = provider.context.getPackageName();
            final String artistName = provider.context.getString(R.string.artistName);
            List<String> assignedList = new ArrayList<String>();
            try {
                // Matches each raw resource name of the bundled artist package against every
                // PlayerListEnum entry's rawName; a field matching one entry adds its songName
                // once, and two entries sharing that rawName would add two names.
                Field[] fields = Class.forName("mobi.quarador.music.sampleartist.R$raw").getFields();
                for (Field f : fields) {
                    for (PlayerListEnum p : PlayerListEnum.values()) {
                        if (p.rawName.equals(f.getName())) {
                            if (tableEmpty) provider.dbHelper.insertSong(artistName, p.songName, "", p.artworkUri, p.storeUri);
                            assignedList.add(p.songName);
                        }
                    }
                }
                // Reached only when reflection succeeds; a failure above skips ArtistInfo but the
                // playlist still loads below.
                provider.artistInfo = new ArtistInfo(packageName, artistName, assignedList);
            } catch (final Exception e) {
                // the artist info stays unset if the raw resources cannot be read
            }
            provider.dbHelper.db.close();
            Playlist.getInstance().load(force);
        } catch (Exception ex) {
            Log.e("Aggregate", "initData - Exception - ex: " + ex);
        }
        navigating = false;
        dataLoaded = true;
        ((SysApplication) appContext.getApplicationContext()).aggregateReady = true;
        return true;
    }

    /**
     * Needs initData to have run in this process. It builds the adapter over Playlist's items,
     * expands group 0 only when that group has children, attaches the three listeners and
     * refreshes the playlist.
     */
    public final void bindView(final Activity activity) {
        if (!dataLoaded) return;
        listView = (ExpandableListView) activity.findViewById(R.id.content);
        playlistAdapter = new PlaylistAdapter(activity, Playlist.getInstance().items);
        listView.setAdapter(playlistAdapter);
        if (playlistAdapter.getGroupCount() > 0) { if (playlistAdapter.getChildrenCount(0) > 0) listView.expandGroup(0); }
        listView.setOnGroupExpandListener(new PlaylistGroupExpandListener(this));
        listView.setOnChildClickListener(new PlaylistChildClickListener(this));
        listView.setOnItemLongClickListener(new PlaylistLongClickListener(this));
        Playlist.getInstance().refresh(true);
    }

    /**
     * Starts MusicService with ACTION_INIT through the application context, so init must have run
     * first.
     */
    public final void launchMusicService() {
        Intent intent = new Intent(appContext, MusicService.class);
        intent.setAction(ServiceActions.ACTION_INIT);
        appContext.startService(intent);
    }

    /**
     * Runs only when the playlist is dirty and reports pending changes. Both user and server
     * databases are deleted and recreated, this package's server-add rows are cleared, then each
     * item is written again. Whatever happens, all four databases are closed, songs reloaded and
     * dirty cleared, so a failed write is logged, not retried.
     */
    public static void saveNewDbData() {
        Playlist playlist = Playlist.getInstance();
        if (!playlist.dirty || !playlist.hasPendingChanges()) return;
        int i = 0;
        try {
            playlist.closeUserDb();
            playlist.closeServerDb();
            playlist.context.deleteDatabase(playlist.userDbName);
            playlist.context.deleteDatabase(playlist.serverDbName);
            playlist.openUserDb();
            playlist.openServerDb();
            playlist.prepareAddTables();
            // Clears this package's earlier rows so the loop below does not duplicate them.
            playlist.serverAddDb.delete("playlist_server_add_table", "playlist_package=?", new String[]{playlist.packageName});
            int size = playlist.items.size();
            while (true) {
                if (i >= size) {
                    break;
                }
                PlaylistItem item = playlist.items.get(i);
                String lowerCase = item.songUri != null ? item.songUri.toLowerCase() : "";
                // Items of package MyMusic titled Type_… go only to the user add table; every
                // other item has its state saved, and server items are also inserted into the
                // server add table.
                if ("MyMusic".equals(item.packageName) && item.title.startsWith("Type_")) {
                    ContentValues userValues = new ContentValues();
                    userValues.put("playlist_package", item.packageName);
                    userValues.put("playlist_title", item.title);
                    userValues.put("playlist_song", item.song);
                    userValues.put("playlist_select", item.selected ? 1 : 0);
                    userValues.put("playlist_like", item.liked ? 1 : 0);
                    userValues.put("playlist_like_counter", item.likeCounter);
                    userValues.put("playlist_song_uri", item.songUri);
                    userValues.put("playlist_artwork_uri", item.artworkUri);
                    userValues.put("playlist_store_uri", item.storeUri);
                    playlist.userAddDb.insert("playlist_user_add_table", null, userValues);
                } else {
                    if (item.fromServer) {
                        int id = (lowerCase.startsWith("http://") || lowerCase.startsWith("https://")) ? item.remoteSongId : item.localSongId;
                        String packageName = item.packageName;
                        String title = item.title;
                        String song = item.song;
                        int select = item.selected ? 1 : 0;
                        int like = item.liked ? 1 : 0;
                        int likeCounter = item.likeCounter;
                        String songUri = item.songUri;
                        String artworkUri = item.artworkUri;
                        String storeUri = item.storeUri;
                        String serverIndex = item.serverIndex;
                        String filePath = item.filePath;
                        String lyricPath = item.lyricPath;
                        String modifyVersion = item.modifyVersion;
                        String contentType = item.contentType;
                        String songPreview = item.songPreview;
                        String songPhoto = item.songPhoto;
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("playlist_package", packageName);
                        contentValues.put("playlist_title", title);
                        contentValues.put("playlist_song", song);
                        contentValues.put("playlist_select", select);
                        contentValues.put("playlist_like", like);
                        contentValues.put("playlist_like_counter", likeCounter);
                        contentValues.put("playlist_song_uri", songUri);
                        contentValues.put("playlist_artwork_uri", artworkUri);
                        contentValues.put("playlist_store_uri", storeUri);
                        contentValues.put("playlist_song_server_index", serverIndex);
                        contentValues.put("playlist_file_path", filePath);
                        contentValues.put("playlist_song_id", id);
                        contentValues.put("playlist_lyric_path", lyricPath);
                        contentValues.put("playlist_modify_version", modifyVersion);
                        contentValues.put("playlist_content_type", contentType);
                        contentValues.put("playlist_song_preview", songPreview);
                        contentValues.put("playlist_song_photo", songPhoto);
                        // insert returns -1 on failure; each of the three newer columns is then
                        // added, a failing ALTER such as one for a column that already exists is
                        // logged and skipped, and the insert is tried once more.
                        if (playlist.serverAddDb.insert("playlist_server_add_table", null, contentValues) == -1) {
                            try {
                                playlist.serverAddDb.execSQL("ALTER TABLE playlist_server_add_table ADD COLUMN playlist_content_type text DEFAULT \"0\"");
                            } catch (SQLException e) {
                                Log.e("Playlist", "upgradeSongServerAdd exception1: " + e);
                            }
                            try {
                                playlist.serverAddDb.execSQL("ALTER TABLE playlist_server_add_table ADD COLUMN playlist_song_preview text DEFAULT \"\"");
                            } catch (SQLException e) {
                                Log.e("Playlist", "upgradeSongServerAdd exception2: " + e);
                            }
                            try {
                                playlist.serverAddDb.execSQL("ALTER TABLE playlist_server_add_table ADD COLUMN playlist_song_photo text DEFAULT \"\"");
                            } catch (SQLException e) {
                                Log.e("Playlist", "upgradeSongServerAdd exception3: " + e);
                            }
                            playlist.serverAddDb.insert("playlist_server_add_table", null, contentValues);
                        }
                    }
                    playlist.saveSongState(item.packageName, item.title, item.song, item.selected ? 1 : 0, item.liked ? 1 : 0, item.likeCounter, item.songUri);
                }
                i++;
            }
        } catch (Exception e) {
            Log.e("Playlist", "saveNewDBData - Exception: " + e);
        } finally {
            playlist.closeUserDb();
            playlist.closeServerDb();
            playlist.closeUserAddDb();
            playlist.closeServerAddDb();
        }
        playlist.reloadUserSongs();
        playlist.reloadServerSongs();
        playlist.dirty = false;
    }

    /**
     * Does nothing when the package has no launch intent; otherwise saves pending playlist edits
     * first and passes assignedSongName as the AssignedSongName extra when it is not null.
     */
    public final void gotoOtherMusicApp(final String packageName, final String assignedSongName) {
        if (navigating) return;
        navigating = true;
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            launching = true;

            saveNewDbData();

            if (assignedSongName != null) {
                intent.putExtra("AssignedSongName", assignedSongName);
            }

            // Needed because the activity is started from the application context rather than from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
        navigating = false;
    }
}
