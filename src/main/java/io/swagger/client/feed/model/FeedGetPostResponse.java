/*
 * Gson reads a single-post reply into this: the FeedResponse code and message, plus one FeedPost
 * under data.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * One post.
 */
public class FeedGetPostResponse extends FeedResponse {
    /**
     * Null when the JSON has no data key.
     */
    @SerializedName("data")
    private FeedPost data = null;

    public FeedPost getData() {
        return data;
    }

    public void setData(FeedPost data) {
        this.data = data;
    }
}
