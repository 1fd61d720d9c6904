/*
 * Gson model of one channel entry; getChannel returns the "channel" key's value, or null.
 */
package io.swagger.client.rms.model;

import com.google.gson.annotations.SerializedName;

/**
 * One real-time message channel, e.g. "SYSTEM_ACTIVITY-..." for system activity.
 */
public class ChannelInfo {
    @SerializedName("channel")
    private String channel = null;

    public String getChannel() {
        return channel;
    }
}
