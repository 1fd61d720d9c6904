/*
 * Gson reads a page of posts into this: the FeedResponse code and message, plus that page's posts
 * under data.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of posts.
 */
public class FeedGetPostsResponse extends FeedResponse {
    /**
     * Null, not an empty list, when the data key is missing.
     */
    @SerializedName("data")
    private List<FeedPost> data = null;

    public List<FeedPost> getData() {
        return data;
    }

    public void setData(List<FeedPost> data) {
        this.data = data;
    }
}
