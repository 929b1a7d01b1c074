/*
 * Adapts Mintegral rewarded video to the RewardedAdapter contract. load reads placementId, unitId
 * and an optional bidToken from extras, initializes the SDK and applies consent and COPPA
 * settings, then builds a bid-based or waterfall MBRewarded and starts it with the shared
 * rewardedListener. That listener turns SDK callbacks into calls on the adapter's listener. show
 * forwards only when an ad exists and reports ready, and destroy releases and clears the instance
 * so a later load can build a new one.
 */
package com.zenvovel.ads.mediation.mintegral

import android.app.Activity
import android.content.Context
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.mediation.RewardedAdapter
import com.zenvovel.ads.mediation.mintegral.rewarded.MBRewarded
import com.zenvovel.ads.mediation.mintegral.rewarded.MBRewardedRtb
import com.zenvovel.ads.mediation.mintegral.rewarded.MBRewardedWaterfall
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.rewarded.models.Reward

internal class MintegralRewarded : RewardedAdapter() {

    private var rewarded: MBRewarded? = null

    /* OVERRIDDEN METHODS */

    override fun destroy() {
        rewarded?.destroy()
        rewarded = null
    }

    override suspend fun load(context: Context, extras: Extras) {
        // A second load while an instance exists is ignored, so a pending or loaded ad is never
        // replaced until destroy clears it.
        if (rewarded != null) return

        val bidToken = extras.getString("bidToken")
        val placementId = extras.getString("placementId")
        val unitId = extras.getString("unitId")

        // A missing placementId or unitId fails with INVALID_PARAMS before any SDK work, while
        // bidToken may be absent.
        if (placementId == null) throw AdException(AdError.INVALID_PARAMS)
        if (unitId == null) throw AdException(AdError.INVALID_PARAMS)

        // Initialization and the consent and COPPA update run on every load, before the ad object
        // is created.
        MintegralAdapter.initialize(context, extras)
        MintegralUtils.update(context)

        logger.d("Loading rewarded with placement id $placementId and unit id $unitId (bidToken = $bidToken)")

        rewarded = createRewarded(
            context = context,
            placementId = placementId,
            unitId = unitId,
            bidToken = bidToken
        ).also {
            it.load(rewardedListener)
        }
    }

    override fun show(activity: Activity) {
        // With no ad or an ad that isn't ready, show returns quietly and sends no failure
        // callback.
        val rewarded = rewarded ?: return
        if (!rewarded.isReady) return
        logger.d("Showing rewarded ad")
        rewarded.show()
    }

    /* HELPERS */

    private fun createRewarded(
        context: Context,
        placementId: String,
        unitId: String,
        bidToken: String?,
    ): MBRewarded = if (!bidToken.isNullOrEmpty()) {
        // A non-empty bidToken such as "abc" selects MBRewardedRtb, while null or "" falls back to
        // MBRewardedWaterfall.
        MBRewardedRtb(
            context, placementId, unitId, bidToken
        )
    } else {
        MBRewardedWaterfall(
            context, placementId, unitId
        )
    }

    /* LISTENERS */

    private val rewardedListener = object : RewardVideoListener {
        // A single show callback reports both the shown and the impression events.
        override fun onAdShow(ids: MBridgeIds) {
            logger.d("Rewarded shown")
            listener?.apply {
                onAdShown()
                onAdImpression()
            }
        }

        // Readiness is reported only from onVideoLoadSuccess, so this earlier callback is ignored.
        override fun onLoadSuccess(ids: MBridgeIds) = Unit

        override fun onVideoLoadSuccess(ids: MBridgeIds) {
            logger.d("Rewarded loaded")
            listener?.onAdLoaded()
        }

        override fun onVideoLoadFail(ids: MBridgeIds, errorMsg: String?) {
            logger.d("Rewarded failed to load: $errorMsg")
            // Every load failure maps to NO_FILL, whatever the SDK message says.
            listener?.onAdFailedToLoad(AdError.NO_FILL)
        }

        override fun onShowFail(ids: MBridgeIds, errorMsg: String?) {
            logger.d("Rewarded failed to show: $errorMsg")
            listener?.onAdFailedToShow(AdError.RENDER_ERROR)
        }

        override fun onVideoAdClicked(ids: MBridgeIds) {
            logger.d("Rewarded clicked")
            listener?.onAdClicked()
        }

        override fun onVideoComplete(ids: MBridgeIds) = Unit

        override fun onEndcardShow(ids: MBridgeIds) = Unit

        override fun onAdClose(ids: MBridgeIds, info: RewardInfo?) {
            // The amount string is parsed, so "10" gives 10, while a missing or non-numeric value
            // such as "ten" gives 0, and verified is always true here.
            val reward = Reward(
                amount = info?.rewardAmount?.toIntOrNull() ?: 0,
                name = info?.rewardName,
                verified = true
            )
            logger.d("Interstitial closed")
            // Completion is reported before dismissal, and only when the video was watched to the
            // end.
            if (info?.isCompleteView == true) listener?.onAdCompleted(reward)
            // Dismissal is reported on every close, whether or not the reward was completed.
            listener?.onAdDismissed()
        }
    }

}
