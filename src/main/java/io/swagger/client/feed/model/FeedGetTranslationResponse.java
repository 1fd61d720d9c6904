/*
 * Gson reads a translation reply into this: the FeedResponse code and message, plus one
 * FeedTranslation under data.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * A translation of a post, comment or reply.
 */
public class FeedGetTranslationResponse extends FeedResponse {
    /**
     * Null when the JSON has no data key.
     */
    @SerializedName("data")
    private FeedTranslation data = null;

    public FeedTranslation getData() {
        return data;
    }

    public void setData(FeedTranslation data) {
        this.data = data;
    }
}
