/*
 * Singleton mediation adapter that starts the Mintegral SDK once and exposes its version and bid
 * token. Ad-format adapters call initialize before loading. It reads appId and appKey from the
 * extras, turns the SDK's init callback into a suspend call, and records success in isInitialized
 * so that later calls return at once.
 */
package com.zenvovel.ads.mediation.mintegral

import android.content.Context
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.mediation.MediationAdapter
import com.zenvovel.ads.models.Extras
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object MintegralAdapter : MediationAdapter(
    "mintegral",
    "16.5.21.0"
) {

    override var isInitialized = false
    internal val sdk by lazy { MBridgeSDKFactory.getMBridgeSDK() }

    override fun getNetworkVersion() =
        "16.5.21.0".substringBeforeLast(".")

    override suspend fun getBidToken(context: Context) =
        BidManager.getBuyerUid(context)

    override suspend fun initialize(context: Context, extras: Extras) {
        if (isInitialized) return
        val appId = extras.getString("appId")
            ?: throw AdException(AdError.INVALID_PARAMS)
        val appKey = extras.getString("appKey")
            ?: throw AdException(AdError.INVALID_PARAMS)
        logger.d("Initializing Mintegral SDK with app key $appKey and app id $appId")

        // Suspends until one of the listener callbacks resumes with true or false. On false,
        // requireInitialized throws IllegalArgumentException and leaves isInitialized unset, so a
        // later call tries again.
        suspendCoroutine<Boolean> { c ->
            sdk.init(
                sdk.getMBConfigurationMap(appId, appKey),
                context,
                object : SDKInitStatusListener {
                    override fun onInitSuccess() {
                        c.resume(true)
                    }

                    override fun onInitFail(reason: String?) {
                        logger.d("SDK initialization failed: $reason")
                        c.resume(false)
                    }
                }
            )
        }.also(::requireInitialized)
    }

    private fun requireInitialized(initialized: Boolean) {
        require(initialized)
        isInitialized = true
    }

}
