/*
 * Stand-in for the ad SDK's Placement, which is not served.
 */
package com.elderix.sdk.model;

/**
 * A place in the app where ads show, with its id.
 */
public final class Placement {
    /** The placement id. */
    public final String a;

    public Placement(String id) {
        this.a = id;
    }
}
