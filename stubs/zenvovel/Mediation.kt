// Stand-in for the Zenvovel ads SDK's mediation surface (com.zenvovel.ads.mediation), which no
// registry here serves: the types that a network adapter extends, with the listener, logger and
// ad size that the host hands it.
package com.zenvovel.ads.mediation

import android.app.Activity
import android.content.Context
import android.view.View
import com.zenvovel.ads.AdError
import com.zenvovel.ads.logging.BaseLogger
import com.zenvovel.ads.models.AdSize
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.rewarded.models.Reward

abstract class MediationAdapter(val name: String, val version: String) {
    open var isInitialized = false
    val logger = BaseLogger(name)

    abstract fun getNetworkVersion(): String
    abstract suspend fun getBidToken(context: Context): String?
    abstract suspend fun initialize(context: Context, extras: Extras)
}

abstract class AdAdapter<L> {
    var listener: L? = null
    val logger = BaseLogger(javaClass.simpleName)

    abstract suspend fun load(context: Context, extras: Extras)
    abstract fun destroy()
}

abstract class BannerAdapter : AdAdapter<BannerAdapter.Listener>() {
    var adSize: AdSize? = null

    abstract fun pause()
    abstract fun resume()

    interface Listener {
        fun onAdLoaded(view: View)
        fun onAdFailedToLoad(error: AdError)
        fun onAdClicked()
        fun onAdImpression()
    }
}

interface FullscreenAdListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: AdError)
    fun onAdShown()
    fun onAdImpression()
    fun onAdClicked()
    fun onAdFailedToShow(error: AdError)
    fun onAdDismissed()
}

abstract class InterstitialAdapter : AdAdapter<FullscreenAdListener>() {
    abstract fun show(activity: Activity)
}

abstract class RewardedAdapter : AdAdapter<RewardedAdapter.Listener>() {
    abstract fun show(activity: Activity)

    interface Listener : FullscreenAdListener {
        fun onAdCompleted(reward: Reward)
    }
}
