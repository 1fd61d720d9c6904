/*
 * Stand-in for PubNub's UnsubscribeBuilder (com.pubnub.api.builder), which is not served.
 */
package com.pubnub.api.builder;

import com.pubnub.api.PubNub;

import java.util.ArrayList;
import java.util.List;

public class UnsubscribeBuilder {

    private final PubNub pubNub;
    private final List<String> channels = new ArrayList<>();

    public UnsubscribeBuilder(PubNub pubNub) {
        this.pubNub = pubNub;
    }

    public UnsubscribeBuilder channels(List<String> channels) {
        this.channels.addAll(channels);
        return this;
    }

    public void execute() {
        pubNub.unsubscribeChannels(channels);
    }
}
