/*
 * Stand-in for the ad SDK's TriggerResponseHandler, which is not served.
 */
package com.elderix.sdk.triggerresponse;

import com.elderix.sdk.f.SdkConfig;
import com.elderix.sdk.k.Logger;

/**
 * Carries out a trigger response; the stand-in logs the URL it would open.
 */
public final class TriggerResponseHandler {
    private final SdkConfig config;
    /** The tracking source added to the URL, if any. */
    public TrackingSource b;

    public TriggerResponseHandler(SdkConfig config) {
        this.config = config;
    }

    public void a(String url) {
        Logger.c("open " + TriggerUrlBuilder.a(url, config.z(), b));
    }
}
