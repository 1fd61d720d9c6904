/*
 * Stand-in for the PubNub client, which is not served and needs PubNub's servers. It holds in
 * memory the channels subscribed, the listeners added (d.a.a) and the push channels registered
 * per device; nothing is sent. A test hands a message to the listeners with deliverMessage.
 */
package com.pubnub.api;

import com.google.gson.JsonElement;
import com.pubnub.api.a.UnsubscribeBuilder;
import com.pubnub.api.a.c;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.endpoints.push.a_2;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PubNub {

    /** d.a.a = the listeners. */
    public final SubscriptionManager d = new SubscriptionManager();

    private final Set<String> subscribedChannels = new HashSet<>();
    private final Map<String, Set<String>> pushChannels = new HashMap<>();

    /** The keys are not used: nothing is sent. */
    public PubNub(PNConfiguration configuration) {
    }

    /** subscribe */
    public c b() {
        return new c(this);
    }

    /** unsubscribe */
    public UnsubscribeBuilder c() {
        return new UnsubscribeBuilder(this);
    }

    /** addPushNotificationsOnChannels */
    public a_2 d() {
        return new a_2(this);
    }

    public synchronized List<String> getSubscribedChannels() {
        return new ArrayList<>(subscribedChannels);
    }

    /** The channels deviceId is registered on for push; empty when none. */
    public synchronized Set<String> getPushChannels(String deviceId) {
        final Set<String> channels = pushChannels.get(deviceId);
        return channels == null ? Collections.emptySet() : new HashSet<>(channels);
    }

    public synchronized void subscribe(List<String> channels) {
        subscribedChannels.addAll(channels);
    }

    public synchronized void unsubscribe(List<String> channels) {
        subscribedChannels.removeAll(channels);
    }

    public synchronized void addPushChannels(String deviceId, List<String> channels) {
        Set<String> registered = pushChannels.get(deviceId);
        if (registered == null) {
            registered = new HashSet<>();
            pushChannels.put(deviceId, registered);
        }
        registered.addAll(channels);
    }

    /**
     * Test hook: gives a message published on channel to every listener, on this thread. As with
     * the real client, only a subscribed channel's messages reach them; false otherwise.
     */
    public boolean deliverMessage(String channel, JsonElement message) {
        synchronized (this) {
            if (!subscribedChannels.contains(channel)) {
                return false;
            }
        }
        final PNMessageResult result = new PNMessageResult(channel, message);
        for (SubscribeCallback listener : d.a.a) {
            listener.message(this, result);
        }
        return true;
    }

    public static final class SubscriptionManager {
        public final ListenerManager a = new ListenerManager();
    }

    public static final class ListenerManager {
        public final List<SubscribeCallback> a = new CopyOnWriteArrayList<>();
    }
}
