/*
 * Gson reads a page of replies into this: the FeedResponse code and message, plus the replies
 * under data.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of replies.
 */
public class FeedGetRepliesResponse extends FeedResponse {
    /**
     * Null, not an empty list, when the data key is missing.
     */
    @SerializedName("data")
    private List<FeedReply> data = null;

    public List<FeedReply> getData() {
        return data;
    }

    public void setData(List<FeedReply> data) {
        this.data = data;
    }
}
