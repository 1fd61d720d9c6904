/*
 * The per-viewer part of a FanFeedPost: the caller's superstar count and a list of top comments as
 * FanFeedComment objects. Gson fills both, and either one is null when its key is absent.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Per-viewer data of a post.
 */
public class FanFeedPostMeta {
    /** Superstars the viewer has given on the post. */
    @SerializedName("selfSuperstarCount")
    private Integer selfSuperstarCount = null;

    @SerializedName("topComments")
    private List<FanFeedComment> topComments = null;

    public Integer getSelfSuperstarCount() {
        return selfSuperstarCount;
    }

    public List<FanFeedComment> getTopComments() {
        return topComments;
    }
}
