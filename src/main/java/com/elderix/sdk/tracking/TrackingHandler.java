/*
 * Turns typed messages into tracking events and follow-up actions. handleMessage reads the
 * MessageType ordinal from the message Bundle and takes one branch per type. Most branches build
 * events on the context's EventTracker, and AD_REQUEST also folds request data into a
 * per-placement record. Impressions can trigger an internal preload request, and clicks may pass a
 * rewritten URL to a web view found through reflection. TRIGGER_EVENT, VIDEO_VIEW and most
 * AD_EVENT paths then run the bundled TriggerResponse. The impression counts and the two
 * time-window flags are state shared with timers posted on context.l.
 */
package com.elderix.sdk.tracking;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseIntArray;

import com.elderix.sdk.c.MessageHandler;
import com.elderix.sdk.c.MessageType;
import com.elderix.sdk.c.SdkContext;
import com.elderix.sdk.f.SdkConfig;
import com.elderix.sdk.g.AdManager;
import com.elderix.sdk.j.AdEventType;
import com.elderix.sdk.j.EventBuilder;
import com.elderix.sdk.j.EventField;
import com.elderix.sdk.j.EventJson;
import com.elderix.sdk.j.EventSource;
import com.elderix.sdk.j.EventTracker;
import com.elderix.sdk.j.PlacementRecord;
import com.elderix.sdk.k.ErrorReporter;
import com.elderix.sdk.k.Logger;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.PlacementIndex;
import com.elderix.sdk.triggerresponse.TriggerResponseHandler;
import com.elderix.sdk.triggerresponse.TriggerUrlBuilder;
import com.elderix.sdk.triggerresponse.TrackingSource;
import com.intowow.sdk.InternalRequestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MessageHandler, so every message arrives at handleMessage, which picks its work from
 * the "type" int in the Bundle.
 */
public final class TrackingHandler implements MessageHandler {
    /**
     * Length of the window that recordImpression opens by setting flushScheduled; the posted
     * runnable only clears the flag again after 60 seconds.
     */
    private final long flushDelayMs = 60000L;
    /**
     * Length of the window opened by an AD_REMOVE message; while it lasts, further AD_REMOVE
     * messages post no new runnable.
     */
    private final long removeDelayMs = 10000L;
    SdkContext context = null;
    private SdkConfig config = null;
    AdManager adManager = null;
    /**
     * Counts keyed by placement id, not by placement name. Both recordImpression and
     * getImpressionCount access it under synchronized(this).
     */
    Map<String, Integer> impressionCounts = null;
    /**
     * Caches the placement-name to placement-id lookup. Only found ids are stored, so a lookup
     * that failed is tried again on the next request.
     */
    private Map<String, String> placementIds = null;
    /**
     * Set on the handling thread and cleared by a runnable posted to context.l; it uses no lock.
     */
    boolean removeScheduled = false;
    boolean flushScheduled = false;
    public Object lock = null;
    public ConcurrentHashMap<String, Boolean> pendingRequests = null;

    /**
     * Both maps start empty here. The config is kept for building trigger handlers, rewriting
     * click URLs and supplying fallback audience tags.
     */
    public TrackingHandler(SdkContext context, AdManager adManager, SdkConfig config) {
        super();
        this.context = context;
        this.adManager = adManager;
        this.config = config;
        this.impressionCounts = new HashMap();
        this.placementIds = new HashMap();
        this.lock = new Object();
        this.pendingRequests = new ConcurrentHashMap();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void handleMessage(Message msg) {
        try {
            // While context.t is set, every message is dropped, including its trigger response.
            if (this.context.t) {
                return;
            }

            JSONObject json = null;

            Bundle data = msg.getData();
            // The "type" value is a MessageType ordinal. An out-of-range value throws
            // ArrayIndexOutOfBoundsException, which the outer catch reports.
            MessageType messageType = MessageType.values()[data.getInt("type")];
            switch (messageType) {
            case TRIGGER_EVENT: {
                this.handleTriggerResponse(data);
            }
                // Returning here keeps the shared handleTriggerResponse call at the end of the
                // method from running a second time.
                return;
            case APP_REQUEST: {
                try {
                    EventTracker tracker = this.context.i;
                    String placement = data.getString("placement");
                    long appReqToken = data.getLong("app_req_token");
                    String adBreaks = data.getString("ad_breaks");
                    long ctd = data.getLong("ctd");
                    int code = data.getInt("code");
                    InternalRequestInfo requestInfo = data.getParcelable("request_info");
                    try {
                        // "ad_breaks" must hold a JSON array string. If it is malformed, a
                        // JSONException is logged and no APP_REQUEST event is sent.
                        EventBuilder eventBuilder = tracker.a(AdEventType.APP_REQUEST, EventSource.ADREQ)
                                .a(EventField.PLACEMENT, placement).a(EventField.APP_REQ_TOKEN, appReqToken)
                                .a(EventField.AD_BREAKS, new JSONArray(adBreaks)).a(EventField.CODE, code);

                        // A negative content duration such as -1 leaves the field out. A missing
                        // "ctd" key reads as 0 and is therefore still included.
                        if (ctd > -1) {
                            eventBuilder.a(EventField.CONTENT_TOTAL_DURATION, ctd);
                        }

                        EventTracker.a(eventBuilder, requestInfo);
                        tracker.a(eventBuilder);
                    } catch (JSONException e) {
                        Logger.a(e);
                    }
                } catch (Exception e) {
                    Logger.a(e);
                }
            }
                return;
            case AD_REMOVE: {
                // Only the first AD_REMOVE message arms the flag; later ones within the 10-second
                // window change nothing.
                if (!this.removeScheduled) {
                    this.removeScheduled = true;
                    this.context.l.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeScheduled = false;
                        }
                    }, this.removeDelayMs);
                }
            }
                return;
            case AD_FETCH: {
                // Without "props" nothing is tracked and only an error line is logged.
                if (data.containsKey("props")) {
                    try {
                        json = new JSONObject(data.getString("props"));
                        int unitId = data.getInt("unit_id");
                        // A unit_id of -1 tags the fetch as AD, and any other id tags it as
                        // NETWORK. A missing key reads as 0 and so counts as NETWORK.
                        if (unitId == -1) {
                            EventTracker tracker = this.context.i;
                            try {
                                tracker.a(tracker.a(AdEventType.FETCH, EventSource.AD).a(json));
                            } catch (JSONException e) {
                                Logger.a(e);
                            }
                        } else {
                            EventTracker tracker = this.context.i;
                            try {
                                tracker.a(tracker.a(AdEventType.FETCH, EventSource.NETWORK).a(json));
                            } catch (JSONException e) {
                                Logger.a(e);
                            }
                        }
                    } catch (Exception e) {
                        Logger.a(e);
                    }
                } else {
                    Logger.c("Tracking ad fetch error");
                }
            }
                return;
            case AD_REQUEST: {
                String placement = data.getString("placement");
                InternalRequestInfo requestInfo = data.getParcelable("request_info");
                EventTracker tracker = this.context.i;
                String token = data.getString("token");
                int place = data.getInt("place");
                int result = data.getInt("result");
                long elapsedTime = data.getLong("elapsed_time");
                int serialNo = data.getInt("serial_no");
                String appSession = data.getString("app_session");
                long appReqToken = data.getLong("app_req_token");
                int seqNo = data.getInt("seq_no");

                int adBreakType = data.getInt("ad_break_type");
                long adBreakValue = data.getLong("ad_break_value");

                // Records in tracker.h_3 are created lazily, one per placement. The second get
                // returns the instance that was just stored.
                PlacementRecord record = tracker.h_3.get(placement);
                if (record == null) {
                    tracker.h_3.put(placement, new PlacementRecord(tracker));
                    record = tracker.h_3.get(placement);
                }

                // record.a keeps one JSONArray of tokens per place index. Every request appends
                // its token, so duplicates stay in the array.
                JSONArray tokens = record.a.get(place);
                if (tokens == null) {
                    tokens = new JSONArray();
                    record.a.put(place, tokens);
                }

                tokens.put(token);

                // These scalar fields are overwritten on each request, so the record holds the
                // values of the latest request for the placement.
                record.c = elapsedTime;
                record.d = serialNo;
                record.e = appSession;
                record.f = appReqToken;
                record.g = seqNo;
                record.h = adBreakType;
                record.i = adBreakValue;
                // requestInfo must be present. If it is null, the call throws and the outer catch
                // reports it, which skips the result count, the tracker calls and
                // recordImpression.
                record.j = requestInfo.getCuePointTime();

                SparseIntArray resultCounts = record.b;
                // SparseIntArray.get returns 0 for an absent key. For example, result code 2 seen
                // twice leaves 2 stored under key 2.
                resultCounts.put(result, resultCounts.get(result) + 1);

                record.k = requestInfo;

                tracker.a();
                tracker.b();

                // Every AD_REQUEST message adds one to the count for its placement id.
                this.recordImpression(placement);
            }
                return;
            case AD_NETWORK_REQUEST: {
                if (data.containsKey("props")) {
                    try {
                        json = new JSONObject(data.getString("props"));
                        EventTracker tracker = this.context.i;
                        try {
                            tracker.a(tracker.a(AdEventType.AD_REQUEST, EventSource.NETWORK).a(json));
                        } catch (JSONException e) {
                            Logger.a(e);
                        }
                    } catch (Exception e) {
                        Logger.a(e);
                    }
                } else {
                    Logger.c("Ad network request send tracking error");
                }
            }
                return;
            case VIDEO_VIEW: {
                try {
                    EventTracker tracker = this.context.i;
                    json = EventJson.e(data);
                    // The event is sent only when its duration reaches tracker.b. optInt yields 0
                    // when the field is absent, so such views pass only if tracker.b is 0 or less.
                    if (json.optInt(EventField.a(EventField.DURATION)) >= tracker.b) {
                        try {
                            tracker.a(tracker.a(AdEventType.VIDEO_VIEW, EventSource.NETWORK).a(json));
                        } catch (JSONException e) {
                            Logger.a(e);
                        }
                    }
                } catch (Exception e) {
                    Logger.a(e);
                }

                try {
                    // This block has its own try, so a failure in the NETWORK event above does not
                    // stop the AD-source event. EventJson.b(data) returning true skips the
                    // AD-source event.
                    if (!EventJson.b(data)) {
                        EventTracker tracker = this.context.i;
                        json = EventJson.d(data);
                        if (json.optInt(EventField.a(EventField.DURATION)) >= tracker.b) {
                            try {
                                tracker.a(tracker.a(AdEventType.VIDEO_VIEW, EventSource.AD).a(json));
                            } catch (JSONException e) {
                                Logger.a(e);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.a(e);
                }

                // The trigger response runs whether or not either view event was sent.
                this.handleTriggerResponse(data);
            }
                return;
            case AD_FLYING_REQUEST: {
                InternalRequestInfo[] requestInfos = (InternalRequestInfo[]) data.getParcelableArray("request_info");
                // When the "request_info" key is missing, getParcelableArray yields null and null
                // is passed on.
                this.context.g_3.a(requestInfos);
            }
                return;
            case AD_EVENT: {
                // "ad_event_type" is an AdEventType ordinal and is decoded the same way as "type".
                AdEventType adEventType = AdEventType.values()[data.getInt("ad_event_type")];
                String campaignId = data.getString("campaign_id");
                TriggerResponse response = data.getParcelable("response");
                String placement = data.getString("placement");
                String trackingSource = data.getString("tracking_source");
                boolean canTracking = true;

                // Tracking stays on when "can_tracking" is absent. When the key is present, only
                // the value 1 keeps it on.
                if (data.containsKey("can_tracking")) {
                    canTracking = data.getInt("can_tracking") == 1;
                }

                boolean trackEvent = canTracking;
                if (trackEvent) {
                    // Only the tracker events are suppressed for these types. Impression and click
                    // handling and the trigger response further down still run.
                    switch (adEventType) {
                    case CLICK_TRACKING:
                    case START:
                    case FIRST_QUARTILE:
                    case MIDPOINT:
                    case THIRD_QUARTILE:
                    case COMPLETE:
                    case SKIP:
                    case REWIND:
                    case PROGRESS:
                    case PAUSE:
                    case RESUME:
                    case AD_ERROR:
                    case VAST_ERROR:
                        // these event types are not sent to the tracker here
                        trackEvent = false;
                        break;
                    default:
                        break;
                    }
                }

                // track adEvent
                if (trackEvent) {
                    try {
                        json = EventJson.c(data);
                        EventTracker tracker = this.context.i;
                        try {
                            tracker.a(tracker.a(adEventType, EventSource.NETWORK).a(json));
                        } catch (JSONException e) {
                            Logger.a(e);
                        }
                    } catch (Exception e) {
                        Logger.a(e);
                    }
                    try {
                        if (!EventJson.b(data)) {
                            // After this block, json holds the AD-source JSON if that was built,
                            // otherwise the NETWORK JSON, or null when tracking was off. The
                            // impression branch reads audience tags from it.
                            json = EventJson.a(data);
                            EventTracker tracker = this.context.i;
                            try {
                                tracker.a(tracker.a(adEventType, EventSource.AD).a(json));
                            } catch (JSONException e) {
                                Logger.a(e);
                            }
                        }
                    } catch (Exception e) {
                        Logger.a(e);
                    }
                }

                // handle other types of adEvent
                if (adEventType == AdEventType.IMPRESSION) {
                    this.context.e.f(campaignId);
                    // If the placement is unknown, the break skips the preload but still reaches
                    // handleTriggerResponse.
                    Placement p = this.adManager.h(placement);
                    if (p == null) {
                        break;
                    }

                    // A preload is posted only when context.d exists and its check accepts the
                    // placement.
                    if (this.context.d != null ? !this.context.d.a(p) : true) {
                        break;
                    }

                    List<String> audienceTags = null;
                    if (json != null) {
                        try {
                            if (json.has(EventField.a(EventField.AUDIENCE_TAGS))) {
                                // If the field is not a JSONArray, the cast throws and is logged,
                                // and the code falls back to the configured tags.
                                JSONArray tags = (JSONArray) json.get(EventField.a(EventField.AUDIENCE_TAGS));
                                if (tags != null && tags.length() > 0) {
                                    audienceTags = new ArrayList();
                                    for (int i = 0; i < tags.length(); i++) {
                                        audienceTags.add(tags.getString(i));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.a(e);
                        }
                    }

                    // An absent or empty tag list falls back to config.m().
                    if (audienceTags == null || audienceTags.size() == 0) {
                        audienceTags = config.m();
                    }

                    // Builds one internal PRELOAD request for this placement with a preload count
                    // of 1 and hands it to context.b_3.a as a message Bundle.
                    InternalRequestInfo r = new InternalRequestInfo(placement, audienceTags, null);
                    r.setPreloadCount(1);

                    Bundle d = new Bundle();
                    d.putInt("type", MessageType.PRELOAD.ordinal());
                    d.putParcelableArray("request_info", new InternalRequestInfo[] {
                        r
                    });
                    d.putInt("is_internal", 1);

                    this.context.b_3.a(d);
                } else if (adEventType == AdEventType.CLICK) {
                    this.context.e.g(campaignId);
                    if (response != null) {
                        String encodedUrl = response.a();

                        // URL rewriting and the web view hand-off happen only when a tracking
                        // source came with the event.
                        if (trackingSource != null) {
                            Object webView = null;

                            if (this.context.s != null && this.context.s.get() != null) {
                                webView = context.s.get();
                            }

                            // If there is no current web view, the break still lets
                            // handleTriggerResponse process the response.
                            if (webView == null) {
                                break;
                            }

                            try {
                                final TrackingSource source = TrackingSource.a(trackingSource);
                                encodedUrl = TriggerUrlBuilder.a(encodedUrl, this.config.z(), source);
                                // Calls shouldOverrideUrlLoading(String) by reflection with the
                                // rewritten URL. True returns at once and skips
                                // handleTriggerResponse. False falls through to it, and so does
                                // any thrown error, such as a missing method or a non-Boolean
                                // result, after it is reported.
                                boolean shouldOverrideUrlLoading = (Boolean) webView.getClass()
                                        .getMethod("shouldOverrideUrlLoading", String.class)
                                        .invoke(webView, encodedUrl);
                                if (shouldOverrideUrlLoading) {
                                    return;
                                }
                            } catch (Throwable t) {
                                ErrorReporter.a(this.context.b_3, t);
                            }
                        }
                    }
                }
            }
                break;
            default:
                return;
            }

            // Only the AD_EVENT branch breaks out of the switch, so only it reaches this call;
            // every other type has already returned.
            this.handleTriggerResponse(data);
        } catch (final Throwable t) {
            ErrorReporter.a(this.context.b_3, t);
        }
    }

    /**
     * Resolves the placement to its id through adManager.j, adds one to that id's count, and arms
     * the 60-second flushScheduled window.
     */
    private void recordImpression(final String placement) {
        PlacementIndex pInfo = adManager.j;

        // Without a placement index, no count is kept and no window is armed.
        if (pInfo == null) {
            return;
        }

        if (!this.placementIds.containsKey(placement)) {
            Placement p = pInfo.b(placement);
            if (p != null) {
                this.placementIds.put(placement, p.a);
            }
        }

        String pid = this.placementIds.get(placement);
        if (pid != null) {
            // Uses the same monitor as getImpressionCount, so readers never see a count that is
            // half updated.
            synchronized (this) {
                if (!this.impressionCounts.containsKey(pid)) {
                    this.impressionCounts.put(pid, 0);
                }

                // For a new id this goes 0 to 1, and each later call for the same id adds one.
                this.impressionCounts.put(pid, this.impressionCounts.get(pid) + 1);
            }
        }

        // A placement whose id is unresolved still arms the window.
        if (!this.flushScheduled) {
            this.flushScheduled = true;
            context.l.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flushScheduled = false;
                }
            }, this.flushDelayMs);
        }
    }

    /**
     * Builds a fresh TriggerResponseHandler for each call and passes it to the response's a
     * method. A given tracking source is set on the handler first. Failures are reported and not
     * rethrown.
     */
    private void handleTriggerResponse(Bundle data) {
        TriggerResponse response = data.getParcelable("response");
        String trackingSource = data.getString("tracking_source");
        if (response != null) {
            try {
                TriggerResponseHandler tHandler = new TriggerResponseHandler(config);
                if (trackingSource != null) {
                    tHandler.b = TrackingSource.a(trackingSource);
                }
                response.a(tHandler);
            } catch (Throwable t) {
                ErrorReporter.a(this.context.b_3, t);
            }
        }
    }

    /**
     * Takes a placement id, not a placement name, and returns 0 for an id never counted.
     */
    public final int getImpressionCount(String placementId) {
        synchronized (this) {
            return !this.impressionCounts.containsKey(placementId) ? 0
                    : this.impressionCounts.get(placementId).intValue();
        }
    }
}
