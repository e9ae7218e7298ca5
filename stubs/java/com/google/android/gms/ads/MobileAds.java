// Stand-in for the Google Mobile Ads SDK (not served from a package registry): shows no ad, reports none loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String appId) {
    }
}
