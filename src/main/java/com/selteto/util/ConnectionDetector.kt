/*
 * Reports whether the active network is connected; with no active network it returns false.
 */
package com.selteto.util

import android.content.Context
import android.net.ConnectivityManager

object ConnectionDetector {

    fun isConnected(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivity.activeNetworkInfo?.isConnected == true
    }
}
