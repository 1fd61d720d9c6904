package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * One post.
 */
public class FeedGetPostResponse {
    /** 0 on success. */
    @SerializedName("code")
    private Integer code = null;

    @SerializedName("message")
    private String message = null;

    @SerializedName("data")
    private FeedPost data = null;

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

    public FeedPost getData() {
        return data;
    }

    public void setData(FeedPost data) {
        this.data = data;
    }
}
