/*
 * Wraps one FeedComment in data on top of whatever FeedResponse carries; data stays null when its
 * key is absent.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * One comment.
 */
public class FeedGetCommentResponse extends FeedResponse {
    @SerializedName("data")
    private FeedComment data = null;

    public FeedComment getData() {
        return data;
    }

    public void setData(FeedComment data) {
        this.data = data;
    }
}
