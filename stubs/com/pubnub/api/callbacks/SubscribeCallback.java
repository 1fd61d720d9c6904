/*
 * Stand-in for PubNub's SubscribeCallback, which is not served: a listener for messages on the
 * subscribed channels.
 */
package com.pubnub.api.callbacks;

import com.pubnub.api.PubNub;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

public abstract class SubscribeCallback {

    /**
     * Lacks status and presence callbacks.
     */
    public abstract void message(PubNub pubnub, PNMessageResult message);
}
