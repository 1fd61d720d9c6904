/*
 * Single-field response of getTrialQuota. Check for null and for -1 before treating remaining as a
 * count.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

/**
 * The caller's trial quota: the fan posts still allowed, -1 for no limit.
 */
public class FanFeedQuota {
    @SerializedName("remaining")
    private Integer remaining = null;

    public Integer getRemaining() {
        return remaining;
    }
}
