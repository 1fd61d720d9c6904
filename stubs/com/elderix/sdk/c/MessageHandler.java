/*
 * Stand-in for the ad SDK's MessageHandler, which is not served.
 */
package com.elderix.sdk.c;

import android.os.Message;

/**
 * Receives the SDK's messages from the MessageBus.
 */
public interface MessageHandler {
    void handleMessage(Message msg);
}
