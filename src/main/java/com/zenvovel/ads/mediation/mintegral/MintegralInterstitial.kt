/*
 * Interstitial adapter that holds one Mintegral interstitial per instance and picks its loading
 * path from the extras. load checks the ids, initializes the shared SDK, then creates a bidding or
 * waterfall wrapper and starts it with interstitialListener. Results arrive asynchronously through
 * that listener and are translated into mediation listener events. show only goes ahead once the
 * wrapper reports that it is ready, and destroy drops the wrapper so the instance can load again.
 */
package com.zenvovel.ads.mediation.mintegral

import android.app.Activity
import android.content.Context
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.mediation.InterstitialAdapter
import com.zenvovel.ads.mediation.mintegral.interstitial.MBInterstitial
import com.zenvovel.ads.mediation.mintegral.interstitial.MBInterstitialRtb
import com.zenvovel.ads.mediation.mintegral.interstitial.MBInterstitialWaterfall
import com.zenvovel.ads.models.Extras

class MintegralInterstitial : InterstitialAdapter() {

    private var interstitial: MBInterstitial? = null

    // region Lifecycle

    override fun destroy() {
        interstitial?.destroy()
        interstitial = null
    }

    // endregion

    // region Load

    override suspend fun load(context: Context, extras: Extras) {
        // Repeat loads are ignored until destroy clears the current wrapper.
        if (interstitial != null) return

        val bidToken = extras.getString("bidToken")
        val placementId = extras.getString("placementId")
            ?: throw AdException(AdError.INVALID_PARAMS)
        val unitId = extras.getString("unitId")
            ?: throw AdException(AdError.INVALID_PARAMS)

        // Initialization runs before the wrapper is created, so a missing appId or appKey, or a
        // failed init, throws out of load before any ad request is made.
        MintegralAdapter.initialize(context, extras)
        MintegralUtils.update(context)

        logger.d("Loading interstitial with placement id $placementId and unit id $unitId (bidToken = $bidToken)")

        interstitial = createInterstitial(context, placementId, unitId, bidToken).apply {
            load(interstitialListener)
        }
    }

    // endregion

    // region Show

    override fun show(activity: Activity) {
        // Showing before a load, after destroy, or before the ad is ready returns silently without
        // any listener callback.
        val interstitial = interstitial ?: return
        if (!interstitial.isReady()) return
        logger.d("Showing interstitial ad")
        interstitial.show()
    }

    // endregion

    // region Internal methods

    private fun createInterstitial(
        context: Context,
        placementId: String,
        unitId: String,
        bidToken: String?
    ): MBInterstitial = if (!bidToken.isNullOrEmpty())
        /**
         * A non-empty bid token selects the bidding wrapper; a null or empty token selects the
         * waterfall one.
         */
        MBInterstitialRtb(context, placementId, unitId, bidToken)
    else
        MBInterstitialWaterfall(context, placementId, unitId)

    // endregion

    // region Listeners

    private val interstitialListener = object : NewInterstitialListener {
        override fun onAdClicked(ids: MBridgeIds?) {
            logger.d("Interstitial clicked")
            listener?.onAdClicked()
        }

        // Both close callbacks map to the same dismissed event, whether or not reward info comes
        // with it.
        override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
            logger.d("Interstitial closed")
            listener?.onAdDismissed()
        }

        override fun onAdCloseWithNIReward(
            ids: MBridgeIds?,
            info: RewardInfo?
        ) {
            logger.d("Interstitial closed")
            listener?.onAdDismissed()
        }

        // One SDK show event is reported as both a show and an impression, in that order.
        override fun onAdShow(ids: MBridgeIds?) {
            logger.d("Interstitial shown")
            listener?.apply {
                onAdShown()
                onAdImpression()
            }
        }

        override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {
            logger.d("Interstitial failed to load: $message")
            listener?.onAdFailedToLoad(AdError.NO_FILL)
        }

        override fun onResourceLoadSuccess(ids: MBridgeIds?) {
            logger.d("Interstitial loaded")
            listener?.onAdLoaded()
        }

        // Show failures map to RENDER_ERROR and load failures to NO_FILL, whatever the SDK message
        // says.
        override fun onShowFail(ids: MBridgeIds?, message: String?) {
            logger.d("Interstitial failed to show: $message")
            listener?.onAdFailedToShow(AdError.RENDER_ERROR)
        }

        override fun onEndcardShow(ids: MBridgeIds?) {}
        override fun onLoadCampaignSuccess(ids: MBridgeIds?) {}
        override fun onVideoComplete(ids: MBridgeIds?) {}
    }

    // endregion
}
