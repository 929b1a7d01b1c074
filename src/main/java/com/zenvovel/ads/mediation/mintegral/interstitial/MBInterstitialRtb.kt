/*
 * Wraps the Mintegral bid interstitial handler behind MBInterstitial. load creates the handler
 * once, attaches the listener and loads with the stored bidToken. Readiness comes from the
 * handler's bid-ready flag, and show calls showFromBid.
 */
package com.zenvovel.ads.mediation.mintegral.interstitial

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener

internal class MBInterstitialRtb(
    private val context: Context,
    private val placementId: String,
    private val unitId: String,
    private val bidToken: String
) : MBInterstitial {

    private var interstitial: MBBidNewInterstitialHandler? = null

    /**
     * This is false when no handler exists yet.
     */
    override fun isReady() = interstitial?.isBidReady == true

    override fun destroy() {
        // Only the reference is dropped, so a later load can create a fresh handler.
        interstitial = null
    }

    override fun load(listener: NewInterstitialListener) {
        // Repeated loads are ignored until destroy clears the handler.
        if (interstitial != null) return

        interstitial = MBBidNewInterstitialHandler(
            context, placementId, unitId
        ).also {
            it.setInterstitialVideoListener(listener)
            it.loadFromBid(bidToken)
        }
    }

    override fun show(): Boolean {
        // Returns true once showFromBid is called, without checking isReady.
        val interstitial = interstitial ?: return false
        interstitial.showFromBid()
        return true
    }

}
