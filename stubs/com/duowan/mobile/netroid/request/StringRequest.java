/*
 * Stand-in for Netroid's StringRequest (a Volley-like HTTP library), which is not served: a GET
 * whose body reaches the listener as a String.
 */
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Listener;

public class StringRequest {
    public final String url;
    public final Listener<String> listener;

    public StringRequest(String url, Listener<String> listener) {
        this.url = url;
        this.listener = listener;
    }
}
