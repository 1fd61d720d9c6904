/*
 * Stand-in for the ad SDK's TriggerUrlBuilder, which is not served.
 */
package com.elderix.sdk.triggerresponse;

import android.net.Uri;

/**
 * Adds the host's crystal id and the tracking source to a trigger URL.
 */
public final class TriggerUrlBuilder {
    private TriggerUrlBuilder() {
    }

    public static String a(String url, String crystalId, TrackingSource source) {
        Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("crystal_id", crystalId);
        if (source != null) {
            builder.appendQueryParameter("tracking_source", source.name);
        }
        return builder.build().toString();
    }
}
