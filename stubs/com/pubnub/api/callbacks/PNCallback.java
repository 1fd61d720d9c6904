/*
 * Stand-in for PubNub's PNCallback, which is not served: the answer to a request.
 */
package com.pubnub.api.callbacks;

import com.pubnub.api.models.consumer.PNStatus;

public abstract class PNCallback<X> {

    public abstract void onResponse(X result, PNStatus status);
}
