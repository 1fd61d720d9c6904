package mobi.quarador.music.standard.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Stickers are files under the shared stickers folder; a sticker's key is its path inside it.
 */
public final class StickerUtils {
    private StickerUtils() {
    }

    private static File stickerFile(String key) {
        return new File(Environment.getExternalStorageDirectory() + "/.interchan/stickers", key);
    }

    /** Whether the key names a sticker on this device. */
    public static boolean isSticker(String key) {
        return !TextUtils.isEmpty(key) && stickerFile(key).isFile();
    }

    public static String getStickerUrl(String key) {
        return "file://" + stickerFile(key).getAbsolutePath();
    }
}
