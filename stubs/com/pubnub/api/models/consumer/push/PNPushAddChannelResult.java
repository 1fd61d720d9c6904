/*
 * Stand-in for PubNub's PNPushAddChannelResult, which is not served: the (empty) answer to a
 * push registration.
 */
package com.pubnub.api.models.consumer.push;

public class PNPushAddChannelResult {
}
