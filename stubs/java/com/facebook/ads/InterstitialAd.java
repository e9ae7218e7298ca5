// Stand-in for the Facebook Audience Network SDK (not served from a package registry): shows no ad, reports none loaded.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    /**
     * Loads nothing here, unlike the SDK.
     */
    public void loadAd() {
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
