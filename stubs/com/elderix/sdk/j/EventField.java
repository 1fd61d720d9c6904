/*
 * Stand-in for the ad SDK's EventField, which is not served.
 */
package com.elderix.sdk.j;

import java.util.Locale;

/**
 * The fields of a tracking event.
 */
public enum EventField {
    PLACEMENT,
    APP_REQ_TOKEN,
    AD_BREAKS,
    CODE,
    CONTENT_TOTAL_DURATION,
    DURATION,
    AUDIENCE_TAGS;

    /** The field's JSON key. */
    public static String a(EventField field) {
        return field.name().toLowerCase(Locale.US);
    }
}
