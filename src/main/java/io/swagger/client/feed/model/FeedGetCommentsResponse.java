/*
 * Gson reads a page of comments into this: the status code and message come from FeedResponse, and
 * the comment list comes from the data key. The code and message methods return this, so one
 * chained expression can build a whole reply.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of comments.
 */
public class FeedGetCommentsResponse extends FeedResponse {
    /**
     * Null when the JSON has no data key, and an empty list for an empty array.
     */
    @SerializedName("data")
    private List<FeedComment> data = null;

    /**
     * Calls the inherited setter because the code field is private to FeedResponse.
     */
    public FeedGetCommentsResponse code(Integer code) {
        setCode(code);
        return this;
    }

    public FeedGetCommentsResponse message(String message) {
        setMessage(message);
        return this;
    }

    public List<FeedComment> getData() {
        return data;
    }

    public void setData(List<FeedComment> data) {
        this.data = data;
    }
}
