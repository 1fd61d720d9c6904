/*
 * One per-post entry in FeedGetBoostsResponse.data, read by Gson. It has a setter, so a parsed
 * count can be changed in place.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * The calling member's boosts on one post.
 */
public class FeedBoost {
    @SerializedName("superstarCount")
    private Integer superstarCount = null;

    public Integer getSuperstarCount() {
        return superstarCount;
    }

    public void setSuperstarCount(Integer superstarCount) {
        this.superstarCount = superstarCount;
    }
}
