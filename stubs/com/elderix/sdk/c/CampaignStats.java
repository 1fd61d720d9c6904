/*
 * Stand-in for the ad SDK's campaign counters, which is not served.
 */
package com.elderix.sdk.c;

import java.util.HashMap;
import java.util.Map;

/**
 * Impressions and clicks per campaign id.
 */
public final class CampaignStats {
    private final Map<String, Integer> impressions = new HashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();

    /** Records an impression of the campaign. */
    public synchronized void f(String campaignId) {
        impressions.put(campaignId, impressions(campaignId) + 1);
    }

    /** Records a click on the campaign. */
    public synchronized void g(String campaignId) {
        clicks.put(campaignId, clicks(campaignId) + 1);
    }

    public synchronized int impressions(String campaignId) {
        Integer count = impressions.get(campaignId);
        return count == null ? 0 : count;
    }

    public synchronized int clicks(String campaignId) {
        Integer count = clicks.get(campaignId);
        return count == null ? 0 : count;
    }
}
