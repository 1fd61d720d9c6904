/*
 * Callbacks for a reply post: the created reply, a failure message, or a block.
 */
package mobi.quarador.music.escapexAPI;

import io.swagger.client.feed.model.FeedReply;

public interface CommentReplyListener {

    void onSuccess(FeedReply result);

    void onFailure(String message);

    void onBlocked();
}
