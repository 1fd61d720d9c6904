/*
 * Keeps a local queue of JSON event strings and a small key-to-long table in one SQLite file,
 * behind a single process-wide helper. Callers append with addEvent, read a batch oldest first
 * with getEvents, then delete up to the last id they read with removeEvents. Events added in the
 * meantime therefore survive. Every method is synchronized on the one instance, so these calls
 * never interleave.
 */
package mobi.quarador.music.standard.eventQueue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events waiting for upload, and a few long values, in one SQLite database.
 */
final class EventStore extends SQLiteOpenHelper {
    /**
     * Built once from the application context, so the helper does not hold on to an activity.
     */
    private static EventStore instance;

    private EventStore(Context context) {
        super(context, "event_queue.db", null, 1);
    }

    static synchronized EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising even after deletes. removeEvents relies on this to drop
        // only rows up to an id that was read.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT)");
        // key is the primary key, so putLongValue's replace-on-conflict overwrites the old value.
        db.execSQL("CREATE TABLE long_store (key TEXT PRIMARY KEY, value INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    synchronized long addEvent(String event) {
        ContentValues values = new ContentValues();
        values.put("event", event);
        // Returns the new row id, or -1 if the insert failed.
        return getWritableDatabase().insert("events", null, values);
    }

    synchronized long getEventCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "events");
    }

    /** Up to limit events with ids up to upToId (all, for -1), oldest first, each with its "event_id". */
    synchronized List<JSONObject> getEvents(long upToId, long limit) throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        // A negative upToId or limit means no bound. For example, getEvents(10, 5) returns at most
        // five rows with ids up to 10, lowest first.
        try (Cursor cursor = getReadableDatabase().query("events", new String[]{"id", "event"},
                upToId >= 0 ? "id <= ?" : null, upToId >= 0 ? new String[]{String.valueOf(upToId)} : null,
                null, null, "id ASC", limit >= 0 ? String.valueOf(limit) : null)) {
            while (cursor.moveToNext()) {
                // Each stored string must parse as a JSON object, or a JSONException leaves this
                // method; try-with-resources still closes the cursor.
                JSONObject event = new JSONObject(cursor.getString(1));
                // The row id is added so that a caller can pass the largest one to removeEvents.
                event.put("event_id", cursor.getLong(0));
                events.add(event);
            }
        }
        return events;
    }

    synchronized void removeEvents(long maxId) {
        // Deletes every row at or below maxId, including rows that were never read.
        getWritableDatabase().delete("events", "id <= ?", new String[]{String.valueOf(maxId)});
    }

    synchronized void putLongValue(String key, long value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict("long_store", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null, not 0, when the key was never stored.
     */
    synchronized Long getLongValue(String key) {
        try (Cursor cursor = getReadableDatabase().query("long_store", new String[]{"value"}, "key = ?",
                new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }
}
