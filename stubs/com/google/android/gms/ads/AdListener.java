/*
 * Stand-in for Google Mobile Ads' AdListener, under the names the app calls: a() when an ad is
 * loaded, c() when an ad is closed.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void a() {
    }

    public void c() {
    }
}
