/*
 * Stand-in for PubNub's PNConfiguration, which is not served: the keys of the client.
 */
package com.pubnub.api;

public class PNConfiguration {

    private String subscribeKey;
    private String publishKey;

    public PNConfiguration setSubscribeKey(String subscribeKey) {
        this.subscribeKey = subscribeKey;
        return this;
    }

    public PNConfiguration setPublishKey(String publishKey) {
        this.publishKey = publishKey;
        return this;
    }
}
