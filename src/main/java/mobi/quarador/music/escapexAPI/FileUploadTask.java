/*
 * Uploads one file as the raw body of an HTTP PUT in the background and reports percent progress
 * and a final result to an UploadListener on the main thread. doInBackground runs upload; its
 * publishProgress values reach onProgressUpdate and its boolean result reaches onPostExecute. The
 * listener is called without a null check, so the caller must pass one.
 */
package mobi.quarador.music.escapexAPI;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileUploadTask extends AsyncTask<Void, Integer, Boolean> {

    private File file;
    private String url;
    private UploadListener listener;

    public FileUploadTask(File file, String urlToUpload, UploadListener callback) {
        this.file = file;
        this.url = urlToUpload;
        this.listener = callback;
    }

    private Boolean upload(){
        HttpURLConnection conn = null;
        DataOutputStream dos;
        FileInputStream fis = null;
        int bytesRead;
        byte[] buffer;
        // Number of bytes read from the file and written to the connection on each pass of the
        // loop.
        int maxBufferSize = 1024;

        try {
            long fileTotalSize = file.length();
            URL urlEndpoint = new URL(url);
            conn = (HttpURLConnection)urlEndpoint.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("PUT");
            // The body length is declared in advance from the file size, so the bytes written must
            // add up to exactly that length.
            conn.setFixedLengthStreamingMode((int) fileTotalSize);

            dos = new DataOutputStream(conn.getOutputStream());

            fis = new FileInputStream(this.file);
            System.out.println("FileUploadTask - fileTotalSize:" + String.valueOf(fileTotalSize));

            long transferredBytes = 0;
            buffer = new byte[maxBufferSize];
            while((bytesRead = fis.read(buffer))!=-1){
                transferredBytes += bytesRead;
                dos.write(buffer, 0, bytesRead);
                // Percent sent so far; for example, 512 of 2048 bytes gives 25. An empty file
                // never enters the loop, so this division never runs with a zero size.
                double progress = ((double)transferredBytes/(double)fileTotalSize)*100;
                publishProgress((int)progress);
            }

            fis.close();
            dos.flush();

            // Reading the response code makes the request complete. Only a 2xx code counts as
            // success; any other code or an exception gives false.
            int responseCode = conn.getResponseCode();
            // Progress is set to 100 once the server has answered, whatever the response code is.
            publishProgress(100);
            System.out.println("FileUploadTask - response code "+String.valueOf(responseCode));
            return responseCode >= 200 && responseCode < 300;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing the file again and disconnecting also release what a failed upload left open.
            try { if (fis != null) fis.close(); } catch (IOException e) { e.printStackTrace(); }
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    protected final void onPreExecute() {}

    @Override
    protected final Boolean doInBackground(Void... params) {
        return upload();
    }


    @Override
    protected final void onProgressUpdate(Integer... progress) {
        // Only the first value of each batch is forwarded.
        listener.onProgress(progress[0]);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (result)
            listener.onSuccess();
        else
            listener.onFailure();
    }
}
