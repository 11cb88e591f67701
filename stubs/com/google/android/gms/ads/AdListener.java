/*
 * Stand-in for Google Mobile Ads' AdListener, whose service is not rebuilt here: it hears an ad
 * loaded and an ad closed.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
