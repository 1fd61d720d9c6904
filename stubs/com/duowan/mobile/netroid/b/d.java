/*
 * Stand-in for Netroid's StringRequest (a Volley-like HTTP library), which is not served, under
 * the short name the app calls it by: a GET whose body reaches the listener as a String.
 */
package com.duowan.mobile.netroid.b;

import com.duowan.mobile.netroid.g;

public class d {
    public final String url;
    public final g listener;

    public d(String url, g listener, byte unused) {
        this.url = url;
        this.listener = listener;
    }
}
