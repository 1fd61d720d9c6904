/*
 * Stand-in for Netroid's Listener (a Volley-like HTTP library), which is not served, under the
 * short name the app calls it by: a(response) on success, a(error) on failure, both on the main
 * thread.
 */
package com.duowan.mobile.netroid;

public abstract class g {

    public void a(Object response) {
    }

    public void a(NetroidError error) {
    }
}
