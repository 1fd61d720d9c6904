/*
 * Runs one S3 upload off the main thread and reports the outcome back on it. doInBackground builds
 * the object key from the address's last segment, the folder and a millisecond-stamped file name,
 * then puts the file through the shared S3Uploader's client and returns the public URL, or null on
 * failure. onPostExecute passes that result to the uploader's current callback, as onCompleted or
 * onFailed.
 */
package mobi.quarador.music.standard.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

/**
 * Uploads one file to S3 and hands its public URL to the uploader's callback. execute takes the
 * bucket, the public address of the app's folder in it (its last segment is the app's key
 * prefix), the sub-folder and the file's path. The file goes to
 * "prefix/folder/millis_name", so its URL is "address/folder/millis_name".
 */
public final class S3UploadTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "S3UploadTask";

    private final S3Uploader uploader;

    public S3UploadTask(S3Uploader uploader, byte unused) {
        this.uploader = uploader;
    }

    @Override
    protected String doInBackground(String... params) {
        String bucket = params[0];
        String address = params[1];
        String folder = params[2];
        File file = new File(params[3]);
        // The millisecond stamp keeps two uploads with one file name apart: photo.jpg uploaded at
        // 12345 becomes 12345_photo.jpg.
        String name = System.currentTimeMillis() + "_" + file.getName();
        // For an address a/b/c the prefix is c. An address with no slash is used whole, because
        // lastIndexOf gives -1 and the substring starts at 0.
        String prefix = address.substring(address.lastIndexOf('/') + 1);
        try {
            uploader.s3Client.putObject(bucket, prefix + "/" + folder + "/" + name, file);
        } catch (RuntimeException e) {
            Log.e(TAG, "putObject: " + e);
            return null;
        }
        return address + "/" + folder + "/" + name;
    }

    @Override
    protected void onPostExecute(String url) {
        // The callback is read when the task ends, not when it started, so whichever callback the
        // uploader holds at that moment gets the result.
        if (url != null) {
            uploader.uploadCallback.onCompleted(url);
        } else {
            uploader.uploadCallback.onFailed();
        }
    }
}
