// Stand-in for the Google Mobile Ads SDK (not served from a package registry): shows no ad, reports none loaded.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
