/*
 * Stand-in for the ad SDK's preload policy, which is not served.
 */
package com.elderix.sdk.c;

import com.elderix.sdk.model.Placement;

/**
 * Decides whether an impression on a placement asks for the next ad in advance.
 */
public interface PreloadPolicy {
    boolean a(Placement placement);
}
