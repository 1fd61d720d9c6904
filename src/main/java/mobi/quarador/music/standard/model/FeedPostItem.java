/*
 * Wraps a feed API FeedPost by copying every field into this FeedPost subclass, so the screens can
 * treat it as a post and as a video entry. It also turns the post's top star users into
 * BoostRecords carrying the post id, superstar count and badge. Boosting updates these records in
 * place, and the comment screen keeps the comments it has loaded on the item.
 */
package mobi.quarador.music.standard.model;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedPost;
import io.swagger.client.feed.model.FeedStarUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.video.VideoEntry;

/**
 * One artist feed post as the screens show it: the feed API's FeedPost, with its top star users
 * as boost records that boosting updates in place.
 */
public class FeedPostItem extends FeedPost implements VideoEntry {
    /** The top star users' boosts, most superstars first. */
    public List<BoostRecord> boostRecords = new ArrayList<>();

    public FeedPostItem(FeedPost post) {
        // Field-by-field copy: a field FeedPost gains later is left unset here unless it is added
        // to this list.
        setPostId(post.getPostId());
        setPostType(post.getPostType());
        setPostStatus(post.getPostStatus());
        setContext(post.getContext());
        setMultimedia(post.getMultimedia());
        setSubscriberOnly(post.getSubscriberOnly());
        setCreatedAt(post.getCreatedAt());
        setDeepLink(post.getDeepLink());
        setSharedUrl(post.getSharedUrl());
        setMe(post.getMe());
        setSuperstarCount(post.getSuperstarCount());
        setCommentCount(post.getCommentCount());
        setEngagementCount(post.getEngagementCount());
        setTopStarUsers(post.getTopStarUsers());
        setTopComments(post.getTopComments());
        // Without top star users the list stays empty rather than null.
        if (post.getTopStarUsers() != null) {
            for (FeedStarUser user : post.getTopStarUsers()) {
                BoostRecord record = AppUtils.toBoostRecord(user);
                record.postId = post.getPostId();
                // A null boosted count becomes 0, and a null superFan flag gives BADGE_NONE.
                record.boostCount = user.getBoosted() == null ? 0 : user.getBoosted();
                record.badgeType = Boolean.TRUE.equals(user.getSuperFan()) ? BoostRecord.BADGE_SUPER_FAN
                        : BoostRecord.BADGE_NONE;
                boostRecords.add(record);
            }
        }
    }

    public List<BoostRecord> getTopBoosts() {
        // Same list as getBoostRecords, not a copy; changes through either are seen by both.
        return boostRecords;
    }

    public List<BoostRecord> getBoostRecords() {
        return boostRecords;
    }

    /** The video's URL, or null for a post without one. */
    @Override
    public String getVideoUrl() {
        return getMultimedia() == null ? null : getMultimedia().getMediaVideoUrl();
    }

    public VideoEntry getVideoInfo() {
        return this;
    }

    /** "photo", "video" or "live"; "" without a type. */
    public String getPostTypeName() {
        // Uses the enum constant's name, lowercased with Locale.ROOT, so a device language such as
        // Turkish cannot change the letters.
        return getPostType() == null ? "" : getPostType().name().toLowerCase(Locale.ROOT);
    }

    /** The comments the comment screen has loaded, oldest first (CommentActivity, CommentAdapter). */
    public final List<FeedComment> loadedComments = new ArrayList<>();
}
