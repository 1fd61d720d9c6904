/*
 * Static helpers for files and small stored values. Temp files live in the app's external files
 * folder, and photo paths come from the MediaStore. The recent-sticker list is a JSON array string
 * in the default SharedPreferences, and share texts are UTF-8 files under the external storage
 * root, one folder per package. The sticker and share-text helpers use the application context
 * from SysApplication, so they take no context argument; the other helpers take one.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * Files the app keeps: the compose screen's temp photo, the device's photos and copies, the
 * recent stickers and the stickers' share text.
 */
public final class FileUtils {
    /**
     * Preference key for the JSON array that addRecentSticker keeps at most RECENT_MAX long.
     */
    private static final String RECENT_STICKERS = "recentStickers";
    /** How many recent stickers are kept. */
    private static final int RECENT_MAX = 24;

    private FileUtils() {
    }

    /** A file at this relative path in the app's external files folder; its folders are made. */
    public static File getTempFile(Context context, String relativePath) {
        File file = new File(context.getExternalFilesDir(null), relativePath);
        // Only the parent folders are made and the result is not checked. The file itself is not
        // created; the caller writes it.
        file.getParentFile().mkdirs();
        return file;
    }

    /** The paths of the device's photos, newest first. */
    public static List<String> getPhotoPaths(Context context) {
        List<String> paths = new ArrayList<>();
        // try-with-resources closes the cursor, and the loop condition handles a null cursor, in
        // which case the list comes back empty.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is the only projected column, DATA.
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    /**
     * Copies 8 KB at a time and replaces any existing target. Both streams close even when a read
     * or write throws, and the IOException reaches the caller.
     */
    public static void copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** The uri a camera app writes a picture to. */
    public static Uri getFileUri(File file) {
        return Uri.fromFile(file);
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext());
    }

    /** The recent stickers' paths as a JSON array, the last picked first; "[]" without any. */
    public static String getRecentStickers() {
        return preferences().getString(RECENT_STICKERS, "[]");
    }

    /** Puts the sticker first among the recent ones. */
    public static void addRecentSticker(File sticker) {
        // The new path is always entry 0. Older entries follow in their old order, with the new
        // path's earlier copy skipped, until 24 are held. For example, with [a, b, c] stored,
        // adding b gives [b, a, c].
        JSONArray recent = new JSONArray().put(sticker.getPath());
        try {
            JSONArray old = new JSONArray(getRecentStickers());
            for (int i = 0; i < old.length() && recent.length() < RECENT_MAX; i++) {
                if (!old.getString(i).equals(sticker.getPath())) {
                    recent.put(old.getString(i));
                }
            }
        } catch (JSONException e) {
            // If the stored string does not parse, the list saved below holds only the new
            // sticker.
            Log.e("FileUtils", "addRecentSticker: " + e);
        }
        // apply() writes to disk in the background, but getRecentStickers sees the new value at
        // once.
        preferences().edit().putString(RECENT_STICKERS, recent.toString()).apply();
    }

    private static File shareTextFile(String pkg) {
        // The folder is the external storage root plus "/.interchan/stickers/" plus pkg, and the
        // file name is the same for every package.
        return new File(Environment.getExternalStorageDirectory() + "/.interchan/stickers/" + pkg, "ArticonShareTextFiles");
    }

    /** The text shared with the package's stickers; "" before one is saved. */
    public static String readShareText(String pkg) {
        try {
            // A missing file, or a directory at that path, gives "" without any read.
            return shareTextFile(pkg).isFile() ? new String(Files.readAllBytes(shareTextFile(pkg).toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            Log.e("FileUtils", "readShareText: " + e);
            return "";
        }
    }

    public static void saveShareText(String text, String pkg) {
        // The folders are made first, and FileOutputStream then replaces any earlier text. Write
        // errors are only logged, so the caller never learns of them.
        shareTextFile(pkg).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shareTextFile(pkg))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("FileUtils", "saveShareText: " + e);
        }
    }
}
