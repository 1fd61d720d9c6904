package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * One comment.
 */
public class FeedGetCommentResponse {
    /** 0 on success. */
    @SerializedName("code")
    private Integer code = null;

    @SerializedName("message")
    private String message = null;

    @SerializedName("data")
    private FeedComment data = null;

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

    public FeedComment getData() {
        return data;
    }

    public void setData(FeedComment data) {
        this.data = data;
    }
}
