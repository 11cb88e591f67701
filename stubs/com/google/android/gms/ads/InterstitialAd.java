/*
 * Stand-in for Google Mobile Ads' InterstitialAd, whose service is not rebuilt here. loadAd loads
 * an ad at once; show() has nothing to show, so the ad is used up and the listener hears
 * onAdClosed(), as when a shown ad is closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private AdRequest request;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /**
     * Nothing calls onAdLoaded afterwards, unlike the real ad, which calls it once loading ends.
     */
    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    public boolean isLoaded() {
        return request != null;
    }

    public void show() {
        request = null;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
