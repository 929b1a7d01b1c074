/*
 * Wraps the bid-based rewarded video handler. Load creates the handler, attaches the listener and
 * loads it with the bid token. isReady and show then act on that handler, and destroy drops it.
 */
package com.zenvovel.ads.mediation.mintegral.rewarded

import android.content.Context
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.RewardVideoListener

internal class MBRewardedRtb(
    private val context: Context,
    private val placementId: String,
    private val unitId: String,
    private val bidToken: String,
) : MBRewarded {

    private var rewarded: MBBidRewardVideoHandler? = null

    override val isReady get() = rewarded?.isBidReady == true

    override fun destroy() {
        rewarded = null
    }

    override fun load(listener: RewardVideoListener) {
        // A second load is ignored until destroy clears the handler.
        if (rewarded != null) return

        val rewarded = MBBidRewardVideoHandler(context, placementId, unitId)
        rewarded.setRewardVideoListener(listener)
        rewarded.loadFromBid(bidToken)

        // Stored only after loadFromBid returns, so an exception there leaves the field null and a
        // later load can retry.
        this.rewarded = rewarded
    }

    override fun show(): Boolean {
        // Returns false without showing if load never ran or destroy cleared the handler.
        val rewarded = rewarded ?: return false
        rewarded.showFromBid()
        return true
    }

}
