// Stand-in for the Google Mobile Ads SDK (not served from a package registry): shows no ad, reports none loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the SDK, loads nothing.
     */
    public void loadAd(AdRequest request) {
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
