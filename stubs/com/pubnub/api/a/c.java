/*
 * Stand-in for PubNub's SubscribeBuilder (obfuscated c), which is not served: b(channels) =
 * channels, d = withPresence, a() = execute. Presence events are not produced.
 */
package com.pubnub.api.a;

import com.pubnub.api.PubNub;

import java.util.ArrayList;
import java.util.List;

public class c {

    public boolean d;

    private final PubNub pubNub;
    private final List<String> channels = new ArrayList<>();

    public c(PubNub pubNub) {
        this.pubNub = pubNub;
    }

    public c b(List<String> channels) {
        this.channels.addAll(channels);
        return this;
    }

    public void a() {
        pubNub.subscribe(channels);
    }
}
