/*
 * Stand-in for Google Mobile Ads, which is not served here: an ad service is not rebuilt.
 * Only the members the reader calls; no ads are fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Counts as loaded once loadAd is called; show() opens and at once closes the ad, as if the user
 * closed it, and uses it up.
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (!loaded) {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
