// Stand-in for the Mintegral SDK (com.mbridge.msdk.out), an ad network that no registry here
// serves and whose servers can't be reached: init checks its keys, a load fills, a shown ad reports
// shown and then closed. Like a network SDK, it calls back later, on the main thread.
package com.mbridge.msdk.out

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

internal fun later(callback: () -> Unit) {
    Handler(Looper.getMainLooper()).post(callback)
}

object MBridgeSDKFactory {
    private val sdk = MBridgeSDK()

    fun getMBridgeSDK() = sdk
}

class MBridgeSDK {
    var consentStatus: Int? = null
        private set
    var coppaStatus: Boolean? = null
        private set

    fun getMBConfigurationMap(appId: String, appKey: String) = mapOf("appId" to appId, "appKey" to appKey)

    fun init(configuration: Map<String, String>, context: Context, listener: SDKInitStatusListener) {
        if (configuration["appId"].isNullOrEmpty() || configuration["appKey"].isNullOrEmpty()) {
            listener.onInitFail("appId and appKey are required")
        } else {
            listener.onInitSuccess()
        }
    }

    fun setConsentStatus(context: Context, status: Int) {
        consentStatus = status
    }

    fun setCoppaStatus(context: Context, enabled: Boolean) {
        coppaStatus = enabled
    }
}

interface SDKInitStatusListener {
    fun onInitSuccess()
    fun onInitFail(reason: String?)
}

data class MBridgeIds(val placementId: String, val unitId: String, val bidToken: String? = null)

class RewardInfo(val isCompleteView: Boolean, val rewardName: String?, val rewardAmount: String?)

class BannerSize(val type: Int, val width: Int, val height: Int)

interface BannerAdListener {
    fun onLoadFailed(ids: MBridgeIds?, message: String?)
    fun onLoadSuccessed(ids: MBridgeIds?)
    fun onLogImpression(ids: MBridgeIds?)
    fun onClick(ids: MBridgeIds?)
    fun onLeaveApp(ids: MBridgeIds?)
    fun showFullScreen(ids: MBridgeIds?)
    fun closeFullScreen(ids: MBridgeIds?)
    fun onCloseBanner(ids: MBridgeIds?)
}

class MBBannerView(context: Context) : FrameLayout(context) {
    var bannerSize: BannerSize? = null
        private set
    private var ids: MBridgeIds? = null
    private var listener: BannerAdListener? = null
    var paused = false
        private set

    fun init(size: BannerSize, placementId: String, unitId: String) {
        bannerSize = size
        ids = MBridgeIds(placementId, unitId)
        setOnClickListener { listener?.onClick(ids) }
    }

    /** No close button or automatic refresh: a stand-in banner is a plain view. */
    fun setAllowShowCloseBtn(allow: Boolean) {}

    fun setRefreshTime(seconds: Int) {}

    fun setBannerAdListener(listener: BannerAdListener) {
        this.listener = listener
    }

    fun load() = fill(ids)

    fun loadFromBid(bidToken: String) = fill(ids?.copy(bidToken = bidToken))

    private fun fill(ids: MBridgeIds?) {
        this.ids = ids
        later {
            listener?.onLoadSuccessed(ids)
            listener?.onLogImpression(ids)
        }
    }

    fun onPause() {
        paused = true
    }

    fun onResume() {
        paused = false
    }

    fun release() {
        listener = null
        setOnClickListener(null)
    }
}

/** The reward of a completed rewarded video, as the network reports it on close. */
private val completedReward = RewardInfo(true, "Reward", "1")

/**
 * What the interstitial and rewarded handlers share: a load (or a bid load) fills, a show of a
 * filled ad reports shown and then closed, each later on the main thread.
 */
abstract class FullscreenHandler(placementId: String, unitId: String) {
    protected var ids = MBridgeIds(placementId, unitId)
    var isReady = false
        private set
    val isBidReady get() = isReady

    protected abstract fun reportLoaded()
    protected abstract fun reportShown()
    protected abstract fun reportShowFail(message: String)

    fun load() = later {
        isReady = true
        reportLoaded()
    }

    fun loadFromBid(bidToken: String) {
        ids = ids.copy(bidToken = bidToken)
        load()
    }

    fun show() = later {
        if (!isReady) return@later reportShowFail("Not ready")
        isReady = false
        reportShown()
    }

    fun showFromBid() = show()
}

open class MBRewardVideoHandler(context: Context, placementId: String, unitId: String) :
    FullscreenHandler(placementId, unitId) {
    private var listener: RewardVideoListener? = null

    fun setRewardVideoListener(listener: RewardVideoListener) {
        this.listener = listener
    }

    override fun reportLoaded() {
        listener?.onLoadSuccess(ids)
        listener?.onVideoLoadSuccess(ids)
    }

    override fun reportShown() {
        listener?.onAdShow(ids)
        listener?.onVideoComplete(ids)
        listener?.onAdClose(ids, completedReward)
    }

    override fun reportShowFail(message: String) {
        listener?.onShowFail(ids, message)
    }
}

class MBBidRewardVideoHandler(context: Context, placementId: String, unitId: String) :
    MBRewardVideoHandler(context, placementId, unitId)

interface RewardVideoListener {
    fun onLoadSuccess(ids: MBridgeIds)
    fun onVideoLoadSuccess(ids: MBridgeIds)
    fun onVideoLoadFail(ids: MBridgeIds, errorMsg: String?)
    fun onAdShow(ids: MBridgeIds)
    fun onShowFail(ids: MBridgeIds, errorMsg: String?)
    fun onVideoAdClicked(ids: MBridgeIds)
    fun onVideoComplete(ids: MBridgeIds)
    fun onEndcardShow(ids: MBridgeIds)
    fun onAdClose(ids: MBridgeIds, info: RewardInfo?)
}
