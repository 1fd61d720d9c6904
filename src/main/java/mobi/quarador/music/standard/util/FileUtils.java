package mobi.quarador.music.standard.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the compose screen: its temp photo, the device's photos, copies.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** A file at this relative path in the app's external files folder; its folders are made. */
    public static File getTempFile(Context context, String relativePath) {
        File file = new File(context.getExternalFilesDir(null), relativePath);
        file.getParentFile().mkdirs();
        return file;
    }

    /** The paths of the device's photos, newest first. */
    public static List<String> getPhotoPaths(Context context) {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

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
}
