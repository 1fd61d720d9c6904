/*
 * Stand-in for PubNub's SubscribeBuilder (com.pubnub.api.builder), which is not served. Presence
 * events are not produced.
 */
package com.pubnub.api.builder;

import com.pubnub.api.PubNub;

import java.util.ArrayList;
import java.util.List;

public class SubscribeBuilder {

    private boolean presence;

    private final PubNub pubNub;
    private final List<String> channels = new ArrayList<>();

    public SubscribeBuilder(PubNub pubNub) {
        this.pubNub = pubNub;
    }

    public SubscribeBuilder channels(List<String> channels) {
        this.channels.addAll(channels);
        return this;
    }

    public SubscribeBuilder withPresence() {
        presence = true;
        return this;
    }

    public void execute() {
        pubNub.subscribeChannels(channels);
    }
}
