// Stand-in for the Facebook Audience Network SDK (not served from a package registry): shows no ad, reports none loaded.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
