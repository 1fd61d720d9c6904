package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The calling member's boosts, keyed by post id.
 */
public class FeedGetBoostsResponse {
    /** 0 on success. */
    @SerializedName("code")
    private Integer code = null;

    @SerializedName("message")
    private String message = null;

    @SerializedName("data")
    private Map<String, FeedBoost> data = null;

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

    public Map<String, FeedBoost> getData() {
        return data;
    }

    public void setData(Map<String, FeedBoost> data) {
        this.data = data;
    }
}
