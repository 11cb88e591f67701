/*
 * Stand-in for Google Mobile Ads' AdRequest, whose service is not rebuilt here: a request that
 * carries nothing, not even the test device that it names.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
