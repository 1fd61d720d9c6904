/*
 * Stand-in for PubNub's AddChannelsToPush (obfuscated a_2), which is not served: e = push type,
 * f = channels, g = device id, a(callback) = async. The registration is kept by the PubNub
 * stand-in and always succeeds; the callback hears it on this thread.
 */
package com.pubnub.api.endpoints.push;

import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;

import java.util.List;

public class a_2 {

    public PNPushType e;
    public List<String> f;
    public String g;

    private final PubNub pubNub;

    public a_2(PubNub pubNub) {
        this.pubNub = pubNub;
    }

    public void a(PNCallback<PNPushAddChannelResult> callback) {
        pubNub.addPushChannels(g, f);
        callback.onResponse(new PNPushAddChannelResult(), new PNStatus());
    }
}
