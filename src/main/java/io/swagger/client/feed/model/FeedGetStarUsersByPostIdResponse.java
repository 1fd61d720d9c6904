package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the members who boosted a post.
 */
public class FeedGetStarUsersByPostIdResponse {
    /** 0 on success. */
    @SerializedName("code")
    private Integer code = null;

    @SerializedName("message")
    private String message = null;

    @SerializedName("data")
    private List<FeedStarUser> data = null;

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

    public List<FeedStarUser> getData() {
        return data;
    }

    public void setData(List<FeedStarUser> data) {
        this.data = data;
    }
}
