/*
 * Stand-in for Google Mobile Ads' banner, whose service is not rebuilt here: an empty View that a
 * layout can hold, keeping the last request it was given.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is only stored, while the real banner fetches an ad with it.
     */
    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }
}
