/*
 * Stand-in for Netroid's Listener (a Volley-like HTTP library), which is not served: onSuccess
 * with the response, onError on failure, both on the main thread.
 */
package com.duowan.mobile.netroid;

public abstract class Listener<T> {

    public void onSuccess(T response) {
    }

    public void onError(NetroidError error) {
    }
}
