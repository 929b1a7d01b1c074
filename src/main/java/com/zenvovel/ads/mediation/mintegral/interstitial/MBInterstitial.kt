/*
 * Common contract for bid and waterfall interstitials, where show returns whether a show call was
 * issued.
 */
package com.zenvovel.ads.mediation.mintegral.interstitial

import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener

internal interface MBInterstitial {

    fun isReady(): Boolean

    fun destroy()

    fun load(listener: NewInterstitialListener)

    fun show(): Boolean

}
