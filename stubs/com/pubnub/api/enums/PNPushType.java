/*
 * Stand-in for PubNub's PNPushType, which is not served: the push service a device registers
 * with.
 */
package com.pubnub.api.enums;

public enum PNPushType {
    /**
     * Only GCM here.
     */
    GCM
}
