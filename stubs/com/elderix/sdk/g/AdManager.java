/*
 * Stand-in for the ad SDK's AdManager, which is not served.
 */
package com.elderix.sdk.g;

import android.os.Bundle;

import com.elderix.sdk.c.MessageType;
import com.elderix.sdk.c.SdkContext;
import com.elderix.sdk.f.SdkConfig;
import com.elderix.sdk.j.AdEventType;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.PlacementIndex;
import com.elderix.sdk.tracking.TrackingHandler;
import com.intowow.sdk.InternalRequestInfo;

import java.util.UUID;

/**
 * Shows ads on placements. It creates the TrackingHandler and sends it, through the context's
 * MessageBus, the request and impression of each ad it shows and the clicks on them.
 */
public final class AdManager {
    private final SdkContext context;
    public final PlacementIndex j = new PlacementIndex();
    public final TrackingHandler tracking;
    private int serialNo;

    public AdManager(SdkContext context, SdkConfig config) {
        this.context = context;
        this.tracking = new TrackingHandler(context, this, config);
        context.b_3.register(tracking);
    }

    /** The placement with that name, or null. */
    public Placement h(String placement) {
        return j.b(placement);
    }

    /**
     * Shows the campaign's ad on the placement: its request, then its impression.
     */
    public void show(String placement, String campaignId) {
        serialNo++;
        Bundle request = new Bundle();
        request.putInt("type", MessageType.AD_REQUEST.ordinal());
        request.putString("placement", placement);
        request.putParcelable("request_info", new InternalRequestInfo(placement, null, null));
        request.putString("token", UUID.randomUUID().toString());
        request.putInt("serial_no", serialNo);
        request.putInt("seq_no", serialNo);
        context.b_3.a(request);
        context.b_3.a(adEvent(AdEventType.IMPRESSION, placement, campaignId));
    }

    /** The user clicked the campaign's ad on the placement. */
    public void click(String placement, String campaignId) {
        context.b_3.a(adEvent(AdEventType.CLICK, placement, campaignId));
    }

    private static Bundle adEvent(AdEventType type, String placement, String campaignId) {
        Bundle data = new Bundle();
        data.putInt("type", MessageType.AD_EVENT.ordinal());
        data.putInt("ad_event_type", type.ordinal());
        data.putString("placement", placement);
        data.putString("campaign_id", campaignId);
        return data;
    }
}
