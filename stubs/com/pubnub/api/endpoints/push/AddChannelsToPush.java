/*
 * Stand-in for PubNub's AddChannelsToPush, which is not served. The registration is kept by the
 * PubNub stand-in and always succeeds; the callback hears it on this thread.
 */
package com.pubnub.api.endpoints.push;

import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;

import java.util.List;

public class AddChannelsToPush {

    private PNPushType pushType;
    private List<String> channels;
    private String deviceId;

    private final PubNub pubNub;

    public AddChannelsToPush(PubNub pubNub) {
        this.pubNub = pubNub;
    }

    public AddChannelsToPush pushType(PNPushType pushType) {
        this.pushType = pushType;
        return this;
    }

    public AddChannelsToPush channels(List<String> channels) {
        this.channels = channels;
        return this;
    }

    public AddChannelsToPush deviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public void async(PNCallback<PNPushAddChannelResult> callback) {
        // pushType is never read and no argument is validated; the real endpoint reports a missing
        // one as an error status.
        pubNub.addPushChannels(deviceId, channels);
        callback.onResponse(new PNPushAddChannelResult(), new PNStatus());
    }
}
