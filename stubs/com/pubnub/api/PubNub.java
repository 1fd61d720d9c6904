/*
 * Stand-in for the PubNub client, which is not served and needs PubNub's servers. It holds in
 * memory the channels subscribed, the listeners added and the push channels registered per
 * device; nothing is sent. A test hands a message to the listeners with deliverMessage.
 */
package com.pubnub.api;

import com.google.gson.JsonElement;
import com.pubnub.api.builder.SubscribeBuilder;
import com.pubnub.api.builder.UnsubscribeBuilder;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.endpoints.push.AddChannelsToPush;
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

    private final List<SubscribeCallback> listeners = new CopyOnWriteArrayList<>();

    private final Set<String> subscribedChannels = new HashSet<>();
    private final Map<String, Set<String>> pushChannels = new HashMap<>();

    /** The keys are not used: nothing is sent. */
    public PubNub(PNConfiguration configuration) {
    }

    public SubscribeBuilder subscribe() {
        return new SubscribeBuilder(this);
    }

    public UnsubscribeBuilder unsubscribe() {
        return new UnsubscribeBuilder(this);
    }

    public AddChannelsToPush addPushNotificationsOnChannels() {
        return new AddChannelsToPush(this);
    }

    public void addListener(SubscribeCallback listener) {
        listeners.add(listener);
    }

    public synchronized List<String> getSubscribedChannels() {
        return new ArrayList<>(subscribedChannels);
    }

    /** The channels deviceId is registered on for push; empty when none. */
    public synchronized Set<String> getPushChannels(String deviceId) {
        final Set<String> channels = pushChannels.get(deviceId);
        return channels == null ? Collections.emptySet() : new HashSet<>(channels);
    }

    public synchronized void subscribeChannels(List<String> channels) {
        // Takes effect at once, with no network round trip and no status event to listeners,
        // unlike the real client.
        subscribedChannels.addAll(channels);
    }

    public synchronized void unsubscribeChannels(List<String> channels) {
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
        for (SubscribeCallback listener : listeners) {
            listener.message(this, result);
        }
        return true;
    }
}
