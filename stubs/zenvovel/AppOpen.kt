// Stand-in for the Zenvovel ads SDK's app-open ads, which no registry here serves. No ad server
// can be reached, so loadAd only records the request.
package com.zenvovel.ads.appopen

import android.app.Application
import android.util.Log

class AppOpenManager(private val application: Application, private val adUnitId: String) {
    fun loadAd() {
        Log.d("AppOpenManager", "No ad server: app-open ad $adUnitId not loaded")
    }
}
