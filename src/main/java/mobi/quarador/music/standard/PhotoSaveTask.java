/*
 * Writes a captured picture's bytes to a JPEG file on a background thread, then starts the upload
 * screen for that file. The caller passes the byte array as the first execute parameter, and
 * doInBackground hands it to saveImage, which writes the file and launches the screen from the
 * worker thread.
 */
package mobi.quarador.music.standard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class PhotoSaveTask extends AsyncTask {
    final FanFeedCameraFragment fragment;

    PhotoSaveTask(FanFeedCameraFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.saveImage((byte[]) params[0]);
    }

    // Writes the picture to DCIM/Camera and opens the upload screen for it.
    private Void saveImage(byte[]... data) {
        try {
            try {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                // If the folder can't be created, the FileOutputStream below throws
                // FileNotFoundException, which is printed, and no upload screen opens.
                dir = new File(dir.getAbsolutePath() + "/Camera");
                dir.mkdirs();
                // The name is the current time in milliseconds, so two saves in the same
                // millisecond would share one file name.
                String fileName = String.format("%d.jpg", new Object[]{Long.valueOf(System.currentTimeMillis())});
                File imageFile = new File(dir, fileName);
                // try-with-resources closes the stream even when the write fails.
                try (FileOutputStream stream = new FileOutputStream(imageFile)) {
                    stream.write(data[0]);
                    stream.flush();
                }
                String path = imageFile.getAbsolutePath();
                Bundle bundle = new Bundle();
                // The path and a true photo flag are passed as the BUNDLE_PATH and BUNDLE_IS_PHOTO
                // extras.
                bundle.putString("BUNDLE_PATH", path);
                bundle.putBoolean("BUNDLE_IS_PHOTO", true);
                Intent intent = new Intent();
                intent.setClass(this.fragment.getActivity(), FanFeedUploadActivity.class);
                intent.putExtras(bundle);
                this.fragment.startActivity(intent);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
