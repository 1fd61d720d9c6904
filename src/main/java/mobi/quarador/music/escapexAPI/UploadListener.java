/*
 * Callbacks for an upload: percent progress, then either success or failure.
 */
package mobi.quarador.music.escapexAPI;

public interface UploadListener {
    void onProgress(Integer progress);
    void onSuccess();
    void onFailure();
}
