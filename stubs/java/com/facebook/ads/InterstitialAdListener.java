// Stand-in for the Facebook Audience Network SDK (not served from a package registry): shows no ad, reports none loaded.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
