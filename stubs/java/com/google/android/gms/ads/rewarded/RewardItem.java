// Stand-in for the Google Mobile Ads SDK (not served from a package registry): shows no ad, reports none loaded.
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the SDK's getAmount, getType.
 */
public interface RewardItem {
}
