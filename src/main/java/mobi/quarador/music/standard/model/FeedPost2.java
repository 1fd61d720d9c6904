package mobi.quarador.music.standard.model;

import io.swagger.client.fanfeed.model.FanFeedPost;

/**
 * One fan feed post as the fan feed screens show it.
 */
public class FeedPost2 {
    public final FanFeedPost post;
    public long id;
    /** 1 video, 2 live, 3 image. */
    public int type;

    public FeedPost2(FanFeedPost post) {
        this.post = post;
        this.id = post.getPostId();
        this.type = post.getType();
    }
}
