package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * A translation of a post, comment or reply.
 */
public class FeedGetTranslationResponse {
    /** 0 on success. */
    @SerializedName("code")
    private Integer code = null;

    @SerializedName("message")
    private String message = null;

    @SerializedName("data")
    private FeedTranslation data = null;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public FeedTranslation getData() {
        return data;
    }

    public void setData(FeedTranslation data) {
        this.data = data;
    }
}
