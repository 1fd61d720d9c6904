package mobi.quarador.music.standard.model;

import io.swagger.client.feed.model.FeedPost;

/**
 * One artist feed post as the screens show it, over the feed API's FeedPost.
 */
public class FeedPost3 {
    public final FeedPost post;

    public FeedPost3(FeedPost post) {
        this.post = post;
    }

    public long getPostId() {
        return post.getPostId();
    }
}
