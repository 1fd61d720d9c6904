/*
 * Request body for the create calls of PostApi, CommentApi and ReplyApi, built by chained setters
 * that return this. Fields left null are left out of the JSON.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body that creates a post, comment or reply.
 */
public class FanFeedContentRequest {
    @SerializedName("article")
    private String article = null;

    /** Content type; for comments 0 text, 4 sticker. */
    @SerializedName("type")
    private Integer type = null;

    /** A JSON object as text, e.g. {"articon":file} for a sticker; may be null. */
    @SerializedName("metadata")
    private String metadata = null;

    public FanFeedContentRequest article(String article) {
        this.article = article;
        return this;
    }

    public FanFeedContentRequest type(Integer type) {
        this.type = type;
        return this;
    }

    /**
     * metadata is already JSON text, and Gson sends it as one quoted string value, not as a nested
     * object.
     */
    public FanFeedContentRequest metadata(String metadata) {
        this.metadata = metadata;
        return this;
    }
}
