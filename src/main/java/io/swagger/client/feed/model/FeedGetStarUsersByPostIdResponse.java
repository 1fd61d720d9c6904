/*
 * Gson reads a page of boosters into this: the FeedResponse code and message, plus one
 * FeedStarUser for each member under data.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the members who boosted a post.
 */
public class FeedGetStarUsersByPostIdResponse extends FeedResponse {
    /**
     * Each entry's boosted field holds that member's own count for this post.
     */
    @SerializedName("data")
    private List<FeedStarUser> data = null;

    public List<FeedStarUser> getData() {
        return data;
    }

    public void setData(List<FeedStarUser> data) {
        this.data = data;
    }
}
