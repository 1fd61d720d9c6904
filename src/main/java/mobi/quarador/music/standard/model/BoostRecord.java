package mobi.quarador.music.standard.model;

import io.swagger.client.feed.model.FeedComment;

/**
 * One user's boost of a post, with the comment it is shown beside.
 */
public class BoostRecord {
    public long postId;
    public long userId;
    public String displayName;
    public String portraitUrl;
    public FeedComment comment;
}
