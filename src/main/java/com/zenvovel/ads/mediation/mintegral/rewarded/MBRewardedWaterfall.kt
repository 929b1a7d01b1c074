/*
 * Same lifecycle as the bid variant, but with the non-bid rewarded video handler, which loads
 * without a token. The handler field is the only state: load sets it and destroy clears it.
 */
package com.zenvovel.ads.mediation.mintegral.rewarded

import android.content.Context
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.RewardVideoListener

internal class MBRewardedWaterfall(
    private val context: Context,
    private val placementId: String,
    private val unitId: String,
) : MBRewarded {

    private var rewarded: MBRewardVideoHandler? = null

    override val isReady get() = rewarded?.isReady == true

    override fun destroy() {
        rewarded = null
    }

    override fun load(listener: RewardVideoListener) {
        // Repeated load calls do nothing while a handler exists.
        if (rewarded != null) return

        val rewarded = MBRewardVideoHandler(context, placementId, unitId)
        rewarded.setRewardVideoListener(listener)
        rewarded.load()

        this.rewarded = rewarded
    }

    override fun show(): Boolean {
        // With no handler there is nothing to show, so this reports false.
        val rewarded = rewarded ?: return false
        rewarded.show()
        return true
    }

}
