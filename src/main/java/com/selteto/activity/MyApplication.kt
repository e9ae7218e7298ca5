/*
 * Sets up both ad SDKs once per process in onCreate, before any activity runs; AdMob reads its app
 * id from string resources.
 */
package com.selteto.activity

import android.app.Application
import com.facebook.ads.AudienceNetworkAds
import com.selteto.R
import com.google.android.gms.ads.MobileAds

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(
            this,
            getString(R.string.admob_app_id)
        )
        AudienceNetworkAds.initialize(this)
    }
}
