/*
 * Stand-in for PubNub's UnsubscribeBuilder, which is not served: a(channels) = channels,
 * a() = execute.
 */
package com.pubnub.api.a;

import com.pubnub.api.PubNub;

import java.util.ArrayList;
import java.util.List;

public class UnsubscribeBuilder {

    private final PubNub pubNub;
    private final List<String> channels = new ArrayList<>();

    public UnsubscribeBuilder(PubNub pubNub) {
        this.pubNub = pubNub;
    }

    public UnsubscribeBuilder a(List<String> channels) {
        this.channels.addAll(channels);
        return this;
    }

    public void a() {
        pubNub.unsubscribe(channels);
    }
}
