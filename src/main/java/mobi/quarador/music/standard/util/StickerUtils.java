/*
 * Finds, unpacks and lists sticker files in a shared folder on external storage. The bundled asset
 * zips are unpacked once, into the app's own folder and into "generic", and only when that folder
 * is missing. getStickerPacks runs the unpacking before it lists the two-digit pack folders.
 * stickerFile resolves a key either as a path under the root or by searching every pack for the
 * name. Recent stickers come back as files built from a JSON list of paths.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mobi.quarador.music.aggregate.ArticonManager;
import mobi.quarador.music.standard.application.SysApplication;

/**
 * Stickers are files in pack folders under the shared stickers folder: <folder>/NN, where the
 * folder is the app's own (its short package name), "generic" or a sibling app's. A sticker's key
 * is its path inside the stickers folder, or its file name.
 */
public final class StickerUtils {
    private StickerUtils() {
    }

    private static File root() {
        // The path is rebuilt on every call, so it follows the current external storage directory.
        return new File(Environment.getExternalStorageDirectory() + "/.interchan/stickers");
    }

    /** The sticker a key names: its path inside the stickers folder, else its name in a pack. */
    private static File stickerFile(String key) {
        // A path key such as generic/01/cat.png is tried first, directly under the root.
        File file = new File(root(), key);
        File[] folders = root().listFiles();
        // The search runs only when the path is not a file. The first pack holding the name wins,
        // in the unsorted order listFiles gives, so two packs holding one name resolve to
        // whichever is listed first.
        if (!file.isFile() && folders != null) {
            for (File folder : folders) {
                File[] packs = folder.listFiles();
                // listFiles gives null for a plain file at folder level, and the null check skips
                // it.
                for (int i = 0; packs != null && i < packs.length; i++) {
                    if (new File(packs[i], key).isFile()) {
                        return new File(packs[i], key);
                    }
                }
            }
        }
        // When nothing matches, the path-based file comes back even if it does not exist, so
        // getStickerUrl can build a URL to a missing file; isSticker checks isFile.
        return file;
    }

    /** Whether the key names a sticker on this device. */
    public static boolean isSticker(String key) {
        // A null or empty key returns false before the disk is touched.
        return !TextUtils.isEmpty(key) && stickerFile(key).isFile();
    }

    public static String getStickerUrl(String key) {
        return "file://" + stickerFile(key).getAbsolutePath();
    }

    /** The value of the STICKER argument among a text's macro arguments; "" without one. */
    public static String getStickerKey(Map<String, Object> macroArguments) {
        String key = "";
        if (macroArguments != null) {
            for (Object argument : macroArguments.values()) {
                // Each argument is expected to be a map with "type" and "value" entries.
                // String.valueOf turns a null type into text instead of throwing. When several
                // STICKER arguments exist, the last one the iteration meets wins, and a null value
                // becomes the text "null".
                if (argument instanceof Map && "STICKER".equals(String.valueOf(((Map) argument).get("type")))) {
                    key = String.valueOf(((Map) argument).get("value"));
                }
            }
        }
        return key;
    }

    /** Unpacks the app's own packs shipped in the assets (stickers/own.zip) on first use. */
    public static void prepareStickers(Context context) {
        unpack(context, "own", SysApplication.shortPackageName);
    }

    /** Unpacks the generic packs shipped in the assets (stickers/generic.zip) on first use. */
    public static void prepareGenericStickers(Context context) {
        unpack(context, "generic", "generic");
    }

    /** The pack zip holds NN/name entries, unpacked into the folder. */
    private static void unpack(Context context, String assetPack, String folder) {
        File target = new File(root(), folder);
        // Once the folder exists the zip is never read again, even if the asset has changed since.
        if (target.isDirectory()) {
            return;
        }
        // try-with-resources closes the zip stream. A missing asset or a failed write is logged,
        // and the method returns without rethrowing.
        try (ZipInputStream in = new ZipInputStream(context.getAssets().open("stickers/" + assetPack + ".zip"))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // An entry named 01/cat.png lands at folder/01/cat.png, and mkdirs creates the
                // folder and the pack folder as needed.
                File file = new File(target, entry.getName());
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream reads stop at the end of the current entry, so this loop
                    // copies one entry; read gives -1 there.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("StickerUtils", "unpack " + assetPack + ": " + e);
        }
    }

    /**
     * The packs of the sticker panel, the server allowing: the app's own, then the generic ones,
     * each higher number first.
     */
    public static List<File> getStickerPacks(Context context) {
        // Unpacking runs first so that on a fresh install the folders exist before they are
        // listed.
        prepareStickers(context);
        prepareGenericStickers(context);
        List<File> packs = new ArrayList<>();
        for (String folder : new String[]{SysApplication.shortPackageName, "generic"}) {
            // Only two-digit directory names count: 07 is listed, while 7 or tab are not.
            File[] dirs = new File(root(), folder).listFiles(dir -> dir.isDirectory() && dir.getName().matches("\\d{2}"));
            if (dirs != null) {
                // The reverse order of the paths puts pack 12 before pack 03.
                Arrays.sort(dirs, Collections.reverseOrder());
                for (File dir : dirs) {
                    // ArticonManager decides for each pack path, and a pack it does not allow is
                    // left out of the panel.
                    if (ArticonManager.getInstance().isAllowed(dir.getPath())) {
                        packs.add(dir);
                    }
                }
            }
        }
        return packs;
    }

    /** A pack's stickers: its files but the tab icons (names with "tab_"), by name. */
    public static List<File> getStickers(File pack) {
        // listFiles gives null when the pack is not a directory, and the result is then an empty
        // list. A name containing "tab_" anywhere is excluded.
        File[] files = pack.listFiles(file -> file.isFile() && !file.getName().contains("tab_"));
        List<File> stickers = new ArrayList<>(files == null ? Collections.emptyList() : Arrays.asList(files));
        // The files share one folder, so this orders them by name as text: a10.png comes before
        // a2.png.
        Collections.sort(stickers);
        return stickers;
    }

    /** The recent stickers, the last picked first. */
    public static List<File> getRecentStickers() {
        List<File> stickers = new ArrayList<>();
        try {
            // The stored text must be a JSON array of paths, and their order is kept. Text that is
            // not a JSON array is logged and yields an empty list.
            JSONArray recent = new JSONArray(FileUtils.getRecentStickers());
            for (int i = 0; i < recent.length(); i++) {
                stickers.add(new File(recent.getString(i)));
            }
        } catch (JSONException e) {
            Log.e("StickerUtils", "getRecentStickers: " + e);
        }
        return stickers;
    }
}
