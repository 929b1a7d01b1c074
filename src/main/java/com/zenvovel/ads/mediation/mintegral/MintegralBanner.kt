/*
 * Banner adapter that wraps one Mintegral banner view per instance. load checks the extras, makes
 * sure the shared SDK is initialized, builds the view sized from the requested height, and starts
 * either a bid load or a plain load. The result arrives later through bannerListener, which
 * forwards events to the mediation listener. pause and resume pass straight through to the view,
 * and destroy releases it so that another load can run.
 */
package com.zenvovel.ads.mediation.mintegral

import android.content.Context
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.mediation.BannerAdapter
import com.zenvovel.ads.models.Extras

class MintegralBanner : BannerAdapter() {

    private var bannerView: MBBannerView? = null

    // region Lifecycle

    override fun destroy() {
        bannerView?.release()
        bannerView = null
    }

    // endregion

    // region Load

    override suspend fun load(context: Context, extras: Extras) {
        // A second load on the same instance does nothing until destroy clears the view.
        if (bannerView != null) return

        val bidToken = extras.getString("bidToken")
        val placementId = extras.getString("placementId")
            ?: throw AdException(AdError.INVALID_PARAMS)
        val unitId = extras.getString("unitId")
            ?: throw AdException(AdError.INVALID_PARAMS)

        MintegralAdapter.initialize(context, extras)

        logger.d("Loading banner with placement id $placementId and unit id $unitId (bidToken = $bidToken)")

        bannerView = MBBannerView(context).also {
            it.init(getBannerSize(), placementId, unitId)
            it.setAllowShowCloseBtn(false)
            it.setBannerAdListener(bannerListener)
            it.setRefreshTime(0)
            // A null or empty bid token falls back to a plain load; any other value loads from the
            // bid response.
            if (bidToken.isNullOrEmpty()) it.load()
            else it.loadFromBid(bidToken)
        }
    }

    // endregion

    // region Pause

    override fun pause() {
        bannerView?.onPause()
    }

    // endregion

    // region Resume

    override fun resume() {
        bannerView?.onResume()
    }

    // endregion

    // region Internal methods

    // Picks the Mintegral banner type from the requested height
    private fun getBannerSize() = when (adSize?.height ?: -1) {
        in 250..Int.MAX_VALUE -> BannerSize(2, 0, 0)
        in 90..Int.MAX_VALUE -> BannerSize(1, 0, 0)
        in 50..Int.MAX_VALUE -> BannerSize(4, 0, 0)
        else -> BannerSize(3, 0, 0)
    }

    // endregion

    // region Listeners

    private val bannerListener = object : BannerAdListener {
        // SDK callbacks that this adapter does not act on are left empty.
        override fun closeFullScreen(ids: MBridgeIds?) {}

        override fun onClick(ids: MBridgeIds?) {
            logger.d("Banner clicked")
            listener?.onAdClicked()
        }

        override fun onCloseBanner(ids: MBridgeIds?) {}

        override fun onLeaveApp(ids: MBridgeIds?) {}

        // Every load failure is reported as NO_FILL, whatever the SDK message says.
        override fun onLoadFailed(ids: MBridgeIds?, message: String?) {
            logger.d("Banner failed to load: $message")
            listener?.onAdFailedToLoad(AdError.NO_FILL)
        }

        override fun onLoadSuccessed(ids: MBridgeIds?) {
            // Skips the report if destroy has already cleared the view, since there is no view
            // left to hand over.
            val bannerView = bannerView ?: return
            logger.d("Banner loaded")
            listener?.onAdLoaded(bannerView)
        }

        override fun onLogImpression(ids: MBridgeIds?) {
            logger.d("Banner impression")
            listener?.onAdImpression()
        }

        override fun showFullScreen(ids: MBridgeIds?) {}
    }

    // endregion
}
