/*
 * Request body for the BlockApi calls. The fluent reason setter returns this, so the body can be
 * built in one expression.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a block request.
 */
public class FanFeedBlockReason {
    @SerializedName("reason")
    private String reason = null;

    public FanFeedBlockReason reason(String reason) {
        this.reason = reason;
        return this;
    }
}
