/*
 * Gson holds the calling member's boost count on a post in this, reached through FeedPost.getMe.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * The calling member's own state on a post.
 */
public class FeedPostMe {
    /** Superstars the member has given the post. */
    @SerializedName("boosted")
    private Integer boosted = null;

    /**
     * Null when the JSON omits boosted, and 0 when the member has given no superstars.
     */
    public Integer getBoosted() {
        return boosted;
    }

    public void setBoosted(Integer boosted) {
        this.boosted = boosted;
    }
}
