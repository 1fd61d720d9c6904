/*
 * Stand-in for Facebook Audience Network's NativeAd, which is not served.
 */
package com.facebook.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A loaded native ad: a title and a plain grey placeholder for its cover image. A tap on the view
 * registered for it is the ad's click.
 */
public final class NativeAd implements Ad {
    private final String adTitle;
    private AdListener adListener;

    NativeAd(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public Drawable getAdCoverImage() {
        return new ColorDrawable(Color.LTGRAY);
    }

    public void registerViewForInteraction(View view) {
        // Only clicks are wired; onLoggingImpression, which the SDK fires once the view shows, is
        // never called.
        view.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClicked(this);
            }
        });
    }
}
