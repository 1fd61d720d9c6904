/*
 * Stand-in for the ad SDK's SdkConfig, which is not served.
 */
package com.elderix.sdk.f;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's settings: its crystal id and the audience tags of its users.
 */
public final class SdkConfig {
    private final String crystalId;
    private final List<String> audienceTags;

    public SdkConfig(String crystalId, List<String> audienceTags) {
        this.crystalId = crystalId;
        this.audienceTags = new ArrayList<>(audienceTags);
    }

    /** The audience tags. */
    public List<String> m() {
        return audienceTags;
    }

    /** The crystal id. */
    public String z() {
        return crystalId;
    }
}
