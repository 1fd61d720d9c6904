/*
 * Stand-in for the ad SDK's TrackingSource, which is not served.
 */
package com.elderix.sdk.triggerresponse;

/**
 * Where a trigger came from, as named in "tracking_source".
 */
public final class TrackingSource {
    public final String name;

    private TrackingSource(String name) {
        this.name = name;
    }

    public static TrackingSource a(String name) {
        return new TrackingSource(name);
    }
}
