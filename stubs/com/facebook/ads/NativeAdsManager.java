/*
 * Stand-in for Facebook Audience Network's NativeAdsManager, which is not served.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a batch of native ads for one placement key. An empty key fails the load; any other key
 * gives the requested number of placeholder ads, handed out in turn by nextNativeAd. As a network
 * load would, the outcome reaches the listener later, on the main thread.
 */
public final class NativeAdsManager {
    /** The code the load reports for an empty placement key. */
    static final int INVALID_PLACEMENT_CODE = 1011;

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final String placementId;
    private final int adsCount;
    private final List<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private boolean loaded;
    private int next;

    /**
     * The context is ignored here; the SDK needs it to make the request.
     */
    public NativeAdsManager(Context context, String placementId, int adsCount) {
        this.placementId = placementId;
        this.adsCount = adsCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onAdError(new AdError(INVALID_PLACEMENT_CODE, "Empty placement id"));
                return;
            }
            ads.clear();
            // Always exactly adsCount ads; a real load may return fewer.
            for (int i = 0; i < adsCount; i++) {
                ads.add(new NativeAd("Sponsored " + (i + 1)));
            }
            next = 0;
            loaded = true;
            listener.onAdsLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Cycles through the loaded ads.
     */
    public NativeAd nextNativeAd() {
        NativeAd ad = ads.get(next);
        next = (next + 1) % ads.size();
        return ad;
    }
}
