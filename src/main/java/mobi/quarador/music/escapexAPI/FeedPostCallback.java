/*
 * FeedPostTask's onPostExecute calls onSuccess or onFailure, never both.
 */
package mobi.quarador.music.escapexAPI;

/**
 * The outcome of a FeedPostTask, on the main thread. The failure message may be empty.
 */
public interface FeedPostCallback {
    void onSuccess();

    void onFailure(String msg);
}
