/*
 * Wraps the non-bid Mintegral interstitial handler behind MBInterstitial. load creates the handler
 * once, attaches the listener and calls load. Readiness mirrors the handler's isReady, and show
 * forwards to the handler.
 */
package com.zenvovel.ads.mediation.mintegral.interstitial

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener

internal class MBInterstitialWaterfall(
    private val context: Context,
    private val placementId: String,
    private val unitId: String
) : MBInterstitial {

    private var interstitial: MBNewInterstitialHandler? = null

    /**
     * This is false when no handler exists yet.
     */
    override fun isReady() = interstitial?.isReady == true

    override fun destroy() {
        // Only the reference is dropped, so a later load can create a fresh handler.
        interstitial = null
    }

    override fun load(listener: NewInterstitialListener) {
        // Repeated loads are ignored until destroy clears the handler.
        if (interstitial != null) return

        interstitial = MBNewInterstitialHandler(
            context, placementId, unitId
        ).also {
            it.setInterstitialVideoListener(listener)
            it.load()
        }
    }

    override fun show(): Boolean {
        // Returns true whenever a handler exists, without checking readiness.
        val interstitial = interstitial ?: return false
        interstitial.show()
        return true
    }

}
