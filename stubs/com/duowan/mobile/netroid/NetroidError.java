/*
 * Stand-in for Netroid's NetroidError (a Volley-like HTTP library), which is not served: why a
 * request failed.
 */
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {

    public NetroidError(String message) {
        super(message);
    }
}
