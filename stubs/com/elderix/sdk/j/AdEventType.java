/*
 * Stand-in for the ad SDK's AdEventType, which is not served.
 */
package com.elderix.sdk.j;

/**
 * What happened to an ad; messages carry the ordinal as "ad_event_type".
 */
public enum AdEventType {
    APP_REQUEST,
    FETCH,
    AD_REQUEST,
    IMPRESSION,
    CLICK,
    CLICK_TRACKING,
    VIDEO_VIEW,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    SKIP,
    REWIND,
    PROGRESS,
    PAUSE,
    RESUME,
    AD_ERROR,
    VAST_ERROR
}
