/*
 * Contract for a rewarded video ad: load with a listener, check readiness, show, and release.
 */
package com.zenvovel.ads.mediation.mintegral.rewarded

import com.mbridge.msdk.out.RewardVideoListener

internal interface MBRewarded {
    val isReady: Boolean

    fun destroy()

    fun load(listener: RewardVideoListener)

    fun show(): Boolean
}
