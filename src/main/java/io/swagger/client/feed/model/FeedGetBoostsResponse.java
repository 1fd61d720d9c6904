/*
 * Response of getMeBoosts. The data keys are post ids as strings, so post 42 is found with
 * data.get("42"), not with a Long key.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The calling member's boosts, keyed by post id.
 */
public class FeedGetBoostsResponse extends FeedResponse {
    @SerializedName("data")
    private Map<String, FeedBoost> data = null;

    public Map<String, FeedBoost> getData() {
        return data;
    }

    public void setData(Map<String, FeedBoost> data) {
        this.data = data;
    }
}
