// Stand-in for the Mintegral SDK's interstitial handlers (com.mbridge.msdk.newinterstitial.out),
// which no registry here serves: a load fills, a show reports shown and then closed, each called
// back later on the main thread.
package com.mbridge.msdk.newinterstitial.out

import android.content.Context
import com.mbridge.msdk.out.FullscreenHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

/**
 * Loads here always fill and a show reports shown, video complete and closed back to back, unlike
 * the Mintegral SDK, which fetches a real ad and plays it.
 */
interface NewInterstitialListener {
    fun onLoadCampaignSuccess(ids: MBridgeIds?)
    fun onResourceLoadSuccess(ids: MBridgeIds?)
    fun onResourceLoadFail(ids: MBridgeIds?, message: String?)
    fun onAdShow(ids: MBridgeIds?)
    fun onShowFail(ids: MBridgeIds?, message: String?)
    fun onAdClicked(ids: MBridgeIds?)
    fun onVideoComplete(ids: MBridgeIds?)
    fun onEndcardShow(ids: MBridgeIds?)
    fun onAdClose(ids: MBridgeIds?, info: RewardInfo?)
    fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?)
}

open class MBNewInterstitialHandler(context: Context, placementId: String, unitId: String) :
    FullscreenHandler(placementId, unitId) {
    private var listener: NewInterstitialListener? = null

    fun setInterstitialVideoListener(listener: NewInterstitialListener) {
        this.listener = listener
    }

    override fun reportLoaded() {
        listener?.onLoadCampaignSuccess(ids)
        listener?.onResourceLoadSuccess(ids)
    }

    override fun reportShown() {
        listener?.onAdShow(ids)
        listener?.onVideoComplete(ids)
        listener?.onAdClose(ids, null)
    }

    override fun reportShowFail(message: String) {
        listener?.onShowFail(ids, message)
    }
}

class MBBidNewInterstitialHandler(context: Context, placementId: String, unitId: String) :
    MBNewInterstitialHandler(context, placementId, unitId)
