/*
 * Stand-in for the ad SDK's MessageType, which is not served.
 */
package com.elderix.sdk.c;

/**
 * The kinds of message on the MessageBus; a message carries the ordinal as its "type" int.
 */
public enum MessageType {
    TRIGGER_EVENT,
    APP_REQUEST,
    AD_REMOVE,
    AD_FETCH,
    AD_REQUEST,
    AD_NETWORK_REQUEST,
    VIDEO_VIEW,
    AD_FLYING_REQUEST,
    AD_EVENT,
    PRELOAD
}
