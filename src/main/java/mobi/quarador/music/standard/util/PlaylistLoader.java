/*
 * Reads assets/playlist.json whole into memory, parses it as a JSON array, and copies each
 * object's entries into a HashMap, prefixing path values with the server base URL. A read or parse
 * error is logged and ends loading; the songs gathered up to that point are still returned.
 */
package mobi.quarador.music.standard.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mobi.quarador.music.standard.ApiUrls;
import mobi.quarador.music.standard.application.SysApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the playlist file the app ships (assets/playlist.json): a JSON array with one object per
 * song. Values that are paths ("/...") are made URLs on the app's server (ApiUrls).
 */
public final class PlaylistLoader {
    static final String FILE = "playlist.json";

    /** One map per song, in file order; empty if the file cannot be read. */
    public static ArrayList<HashMap<String, Object>> loadPlaylist() {
        ArrayList<HashMap<String, Object>> songs = new ArrayList<>();
        // try-with-resources closes the asset stream even when parsing fails.
        try (InputStream in = SysApplication.getInstance().getAssets().open(FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream; until then the loop copies in 4 KB chunks.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 only after every byte is in, so a multi-byte character split across
            // two chunks stays intact.
            JSONArray entries = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                HashMap<String, Object> song = new HashMap<>();
                for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Values keep their JSON types: numbers, booleans, nested objects and arrays
                    // pass through as org.json values.
                    Object value = entry.get(key);
                    // "/covers/a.jpg" becomes the base URL followed by that path; full URLs and
                    // other strings are left as they are.
                    if (value instanceof String && ((String) value).startsWith("/")) {
                        value = ApiUrls.getBaseUrl() + value;
                    }
                    song.put(key, value);
                }
                songs.add(song);
            }
        } catch (IOException | JSONException e) {
            Log.e("PlaylistLoader", "loadPlaylist - " + e);
        }
        return songs;
    }
}
