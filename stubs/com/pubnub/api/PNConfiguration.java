/*
 * Stand-in for PubNub's PNConfiguration, which is not served: l = subscribe key, m = publish key.
 */
package com.pubnub.api;

public class PNConfiguration {

    public String l;
    public String m;
}
