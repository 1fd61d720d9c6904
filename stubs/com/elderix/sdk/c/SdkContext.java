/*
 * Stand-in for the ad SDK's SdkContext, which is not served.
 */
package com.elderix.sdk.c;

import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.j.EventTracker;

import java.lang.ref.WeakReference;

/**
 * The SDK's shared state, read by its handlers.
 */
public final class SdkContext {
    /** True once the SDK is shut down; handlers then drop every message. */
    public boolean t;
    public final EventTracker i = new EventTracker();
    /** Runs the handlers' delayed work on the main thread. */
    public final Handler l = new Handler(Looper.getMainLooper());
    public final FlyingRequests g_3 = new FlyingRequests();
    public final CampaignStats e = new CampaignStats();
    /** Null: impressions ask for no preload. */
    public PreloadPolicy d;
    public final MessageBus b_3 = new MessageBus();
    /** The web view that opens clicked ads, if the host gave one. */
    public WeakReference<Object> s;
}
