/*
 * Stand-in for PubNub's PNStatus, which is not served: how a request went. Nothing is sent, so
 * nothing fails.
 */
package com.pubnub.api.models.consumer;

public class PNStatus {

    public boolean isError() {
        return false;
    }
}
