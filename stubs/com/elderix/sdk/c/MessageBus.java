/*
 * Stand-in for the ad SDK's message dispatcher, which is not served.
 */
package com.elderix.sdk.c;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each message to every registered handler, on the caller's thread.
 */
public final class MessageBus {
    private final List<MessageHandler> handlers = new ArrayList<>();

    public void register(MessageHandler handler) {
        handlers.add(handler);
    }

    public void a(Bundle data) {
        for (MessageHandler handler : handlers) {
            Message msg = Message.obtain();
            msg.setData(data);
            handler.handleMessage(msg);
        }
    }
}
