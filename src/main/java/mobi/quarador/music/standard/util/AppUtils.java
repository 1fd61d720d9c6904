package mobi.quarador.music.standard.util;

import io.swagger.client.fanfeed.model.FanFeedPost;
import io.swagger.client.feed.model.FeedStarUser;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.model.FeedPost2;

/**
 * Conversions and counts the screens share.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /** A record of the user's boosts, to be filled in with the post and comment. */
    public static BoostRecord toBoostRecord(FeedStarUser user) {
        BoostRecord record = new BoostRecord();
        record.userId = user.getUserId();
        record.displayName = user.getDisplayName();
        record.portraitUrl = user.getPortraitUrl();
        return record;
    }

    /**
     * The fan posts the feed can show: video, live and image posts. start is the page's offset
     * in the feed.
     */
    public static List<FeedPost2> toFeedPosts(int start, List<FanFeedPost> posts) {
        if (posts == null) {
            return null;
        }
        List<FeedPost2> feedPosts = new ArrayList<>();
        for (FanFeedPost post : posts) {
            Integer type = post.getType();
            if (type != null && type >= 1 && type <= 3) {
                feedPosts.add(new FeedPost2(post));
            }
        }
        return feedPosts;
    }
}
