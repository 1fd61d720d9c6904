/*
 * Holds one user's boost of a post, for both the artist feed (comment) and the fan feed
 * (fanFeedComment). A record carries the user, the badge, the superstar count, a rank and the
 * comment shown beside it. Fields are public and set by the code that builds records, with build
 * as a field-by-field copy.
 */
package mobi.quarador.music.standard.model;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.fanfeed.model.FanFeedComment;

/**
 * One user's boost of a post, with the comment it is shown beside.
 */
public class BoostRecord {
    public static final int BADGE_NONE = 0;
    /** The superfan badge beside the user's picture. */
    public static final int BADGE_SUPER_FAN = 1;

    public long postId;
    public long userId;
    public String displayName;
    public String portraitUrl;
    public FeedComment comment;
    /** The superstars the user has given the post. */
    public int boostCount;
    /**
     * BADGE_NONE or BADGE_SUPER_FAN.
     */
    public int badgeType;

    /** A copy of this record. */
    public BoostRecord build() {
        // Shallow copy: comment and fanFeedComment are shared with the original, and only the
        // primitives and references are duplicated.
        BoostRecord record = new BoostRecord();
        record.postId = postId;
        record.userId = userId;
        record.displayName = displayName;
        record.portraitUrl = portraitUrl;
        record.comment = comment;
        record.boostCount = boostCount;
        record.badgeType = badgeType;
        record.fanFeedComment = fanFeedComment;
        record.commentId = commentId;
        record.rank = rank;
        return record;
    }

    public String getAvatarUrl() {
        return portraitUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The fan feed comment shown beside the record (fan feed records only). */
    public FanFeedComment fanFeedComment;
    /** The id of the comment shown beside the record; 0 for none. */
    public long commentId;
    /** The record's place among the post's fans, from 1; 0 while it has none. */
    public int rank;

    /** Puts the record beside another comment of its user, and returns the record. */
    public BoostRecord withCommentId(long commentId) {
        // Changes this record in place rather than a copy; call build first to leave the original
        // untouched.
        this.commentId = commentId;
        return this;
    }
}
