/*
 * Stand-in for Facebook Audience Network's Ad, which is not served.
 */
package com.facebook.ads;

/**
 * Anything the ad SDK loads; the listeners get it back with each callback.
 */
public interface Ad {
}
