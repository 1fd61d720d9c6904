/*
 * Stand-in for the ad SDK's EventSource, which is not served.
 */
package com.elderix.sdk.j;

/**
 * Who an event is reported for: the ad request, the ad, or the ad network.
 */
public enum EventSource {
    ADREQ,
    AD,
    NETWORK
}
