// Stand-in for the Facebook Audience Network SDK (not served from a package registry): shows no ad, reports none loaded.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
