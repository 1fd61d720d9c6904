/*
 * Stand-in for Facebook Audience Network's AdListener, which is not served.
 */
package com.facebook.ads;

/**
 * Callbacks of a single ad.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
