package mobi.quarador.music.standard.util.ads;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.util.amplitude.ads.AmplitudeAdTracker;

public final class NativeAdLoader implements AdListener, NativeAdsManager.Listener {
    private Context context;
    private String placementType;
    private NativeAdsManager adsManager;

    public final String getApiKey() {
        // A null or empty key in the config falls back to the key bundled in resources.
        String str = ConfigManager.cachedConfig.feed.adsKeyAndroid;
        return TextUtils.isEmpty(str) ? context.getString(R.string.facebook_native_ad_api_key) : str;
    }

    public NativeAdLoader(Context context, String placementType) {
        this.context = context;
        this.placementType = placementType;
        if ("feed".equals(this.placementType)) {
            // The feed placement asks the manager for 5 ads at a time.
            this.adsManager = new NativeAdsManager(context, this.getApiKey(), 5);
            // Loading starts as soon as the loader is constructed, with this object as the listener.
            // Other placements have no manager and load nothing.
            this.adsManager.setListener(this);
            this.adsManager.loadAds();
        }
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
    }

    @Override
    public final void onAdClicked(Ad ad) {
        AmplitudeAdTracker.getInstance().logAdClick();
    }

    @Override
    public final void onAdsLoaded() {
        // Only the feed placement posts the onAdsLoaded event.
        if ("feed".equals(this.placementType)) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new mobi.quarador.music.standard.event.AppEvent(EventType.onAdsLoaded));
        }
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
    }

    @Override
    public final void onAdError(AdError adError) {
    }

    public final NativeAd getNativeAd() {
        // Returns null until the manager reports that loading is done. Each call after that takes
        // the next ad and attaches its own listener, which records clicks. A placement without a
        // manager always gets null.
        if (this.adsManager != null && this.adsManager.isLoaded()) {
            NativeAd nextNativeAd = this.adsManager.nextNativeAd();
            nextNativeAd.setAdListener(new AdListener() {
                @Override
                public final void onError(Ad ad, AdError adError) {
                }

                @Override
                public final void onAdLoaded(Ad ad) {
                }

                @Override
                public final void onAdClicked(Ad ad) {
                    AmplitudeAdTracker.getInstance().logAdClick();
                }

                @Override
                public final void onLoggingImpression(Ad ad) {
                }
            });
            return nextNativeAd;
        }
        return null;
    }

    @Override
    public final void onAdLoaded(Ad ad) {
    }
}
