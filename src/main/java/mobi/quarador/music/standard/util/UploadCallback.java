/*
 * The outcome of one S3 upload: the public URL of the uploaded file, or a failure with no detail.
 */
package mobi.quarador.music.standard.util;

/**
 * The outcome of an S3UploadTask: the uploaded file's public URL, or a failure.
 */
public interface UploadCallback {
    void onCompleted(String url);

    void onFailed();
}
