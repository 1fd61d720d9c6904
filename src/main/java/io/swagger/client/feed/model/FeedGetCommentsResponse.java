package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of comments.
 */
public class FeedGetCommentsResponse {
    /** 0 on success. */
    @SerializedName("code")
    private Integer code = null;

    @SerializedName("message")
    private String message = null;

    @SerializedName("data")
    private List<FeedComment> data = null;

    public FeedGetCommentsResponse code(Integer code) {
        this.code = code;
        return this;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public FeedGetCommentsResponse message(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<FeedComment> getData() {
        return data;
    }

    public void setData(List<FeedComment> data) {
        this.data = data;
    }
}
