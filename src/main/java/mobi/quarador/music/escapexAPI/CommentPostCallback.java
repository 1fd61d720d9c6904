/*
 * CommentPostTask calls exactly one of these methods from onPostExecute, and only when its
 * callback is non-null.
 */
package mobi.quarador.music.escapexAPI;

import io.swagger.client.feed.model.FeedComment;

/**
 * The outcome of a CommentPostTask.
 */
public interface CommentPostCallback {

    void onSuccess(FeedComment comment);

    void onFailure(String message);

    /**
     * Called instead of onFailure when the error text contains "block".
     */
    void onBlocked();
}
