package mobi.quarador.music.standard.util;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * Files the app keeps: the recent stickers and the stickers' share text.
 */
public final class FileUtils {
    private static final String RECENT_STICKERS = "recentStickers";
    /** How many recent stickers are kept. */
    private static final int RECENT_MAX = 24;

    private FileUtils() {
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
        JSONArray recent = new JSONArray().put(sticker.getPath());
        try {
            JSONArray old = new JSONArray(getRecentStickers());
            for (int i = 0; i < old.length() && recent.length() < RECENT_MAX; i++) {
                if (!old.getString(i).equals(sticker.getPath())) {
                    recent.put(old.getString(i));
                }
            }
        } catch (JSONException e) {
            Log.e("FileUtils", "addRecentSticker: " + e);
        }
        preferences().edit().putString(RECENT_STICKERS, recent.toString()).apply();
    }

    private static File shareTextFile(String pkg) {
        return new File(Environment.getExternalStorageDirectory() + "/.interchan/stickers/" + pkg, "ArticonShareTextFiles");
    }

    /** The text shared with the package's stickers; "" before one is saved. */
    public static String readShareText(String pkg) {
        try {
            return shareTextFile(pkg).isFile() ? new String(Files.readAllBytes(shareTextFile(pkg).toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            Log.e("FileUtils", "readShareText: " + e);
            return "";
        }
    }

    public static void saveShareText(String text, String pkg) {
        shareTextFile(pkg).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shareTextFile(pkg))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("FileUtils", "saveShareText: " + e);
        }
    }
}
