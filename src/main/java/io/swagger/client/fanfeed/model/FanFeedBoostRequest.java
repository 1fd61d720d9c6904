/*
 * Request body for a superstar boost, built with fluent setters that return this. Gson with
 * default settings leaves a field that is still null out of the JSON entirely.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a boost: superstars to give to a user on a post.
 */
public class FanFeedBoostRequest {
    @SerializedName("targetUserId")
    private Long targetUserId = null;

    @SerializedName("superStarCount")
    private Integer superStarCount = null;

    public FanFeedBoostRequest targetUserId(Long targetUserId) {
        this.targetUserId = targetUserId;
        return this;
    }

    public FanFeedBoostRequest superStarCount(Integer superStarCount) {
        this.superStarCount = superStarCount;
        return this;
    }
}
