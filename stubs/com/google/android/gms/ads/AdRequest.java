/*
 * Stand-in for Google Mobile Ads' AdRequest, whose service is not rebuilt here: a request that
 * carries nothing. b(String) names a test device, as the app calls it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder b(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
