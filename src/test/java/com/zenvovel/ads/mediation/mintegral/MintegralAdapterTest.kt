/*
 * Robolectric tests for the Mintegral mediation adapters: initialization, banner, interstitial and
 * rewarded. Each test drives an adapter through the load helper. The helper attaches the shared
 * recorder, runs the suspend load, then drains the main looper so the callbacks the SDK posted get
 * delivered. The tests then compare the recorded callback names in order. The reset hook clears
 * the adapter's initialized flag before each test, because that flag lives on a shared object and
 * would otherwise carry over between tests.
 */
package com.zenvovel.ads.mediation.mintegral

import android.app.Activity
import android.os.Looper
import android.view.View
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.AdSettings
import com.zenvovel.ads.consent.ConsentManager
import com.zenvovel.ads.mediation.AdAdapter
import com.zenvovel.ads.mediation.BannerAdapter
import com.zenvovel.ads.mediation.RewardedAdapter
import com.zenvovel.ads.mediation.mintegral.interstitial.MBInterstitialRtb
import com.zenvovel.ads.mediation.mintegral.interstitial.MBInterstitialWaterfall
import com.zenvovel.ads.mediation.mintegral.rewarded.MBRewardedRtb
import com.zenvovel.ads.mediation.mintegral.rewarded.MBRewardedWaterfall
import com.zenvovel.ads.models.AdSize
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.rewarded.models.Reward
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MintegralAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val keys = mapOf("appId" to "a", "appKey" to "k", "placementId" to "p", "unitId" to "u")
    /**
     * The bidding keys are the plain keys plus a bid token. biddingOnlyWithABidToken shows that
     * the adapters pick their RTB classes only when this token is present.
     */
    private val bid = keys + ("bidToken" to "t")
    /**
     * JUnit makes a new test-class instance for each test method, so this list starts empty in
     * every test.
     */
    private val calls = mutableListOf<String>()
    /**
     * The banner's onAdLoaded sets this, so tests can click, pause and inspect the view the
     * adapter produced.
     */
    private var bannerView: View? = null

    /** Records every banner and fullscreen callback into [calls]. */
    private val recorder = object : BannerAdapter.Listener, RewardedAdapter.Listener {
        override fun onAdLoaded(view: View) { calls += "loaded"; bannerView = view }
        override fun onAdLoaded() { calls += "loaded" }
        override fun onAdFailedToLoad(error: AdError) { calls += "failedToLoad" }
        override fun onAdShown() { calls += "shown" }
        override fun onAdImpression() { calls += "impression" }
        override fun onAdClicked() { calls += "clicked" }
        override fun onAdFailedToShow(error: AdError) { calls += "failedToShow" }
        override fun onAdDismissed() { calls += "dismissed" }
        // The amount is part of the entry, so tests can tell "completed 1" apart from "completed
        // 0", which a non-numeric amount produces.
        override fun onAdCompleted(reward: Reward) { calls += "completed ${reward.amount}" }
    }

    @Before
    fun reset() {
        // Without this, initialize would return early in later tests and the missing-key checks
        // would never run.
        MintegralAdapter.isInitialized = false
    }

    /** The SDK calls back on the main thread, as it would on a device. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Suppress("UNCHECKED_CAST")
    private fun <A : AdAdapter<*>> A.load(values: Map<String, String>, callBack: Boolean = true) = apply {
        (this as AdAdapter<Any>).listener = recorder
        // runBlocking waits for the suspend load to return. Callbacks posted to the main looper
        // stay queued until idle runs.
        runBlocking { load(context, Extras(values)) }
        // With callBack false the posted callbacks stay queued, so showBeforeReadyDoesNothing can
        // call show before the load result is delivered.
        if (callBack) idle()
    }

    /**
     * Reads a private field by reflection, so a test can check the type of SDK object the adapter
     * chose.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    private fun assertInvalid(block: () -> Unit) =
        assertEquals(AdError.INVALID_PARAMS, assertThrows(AdException::class.java, block).error)

    /**
     * This is a getter, so each use builds and sets up a new Activity.
     */
    private val activity get() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun initializeNeedsAppIdAndAppKeyAndRunsOnce() = runBlocking {
        for (key in listOf("appId", "appKey")) {
            // Each pass drops one of the two keys. Both passes must throw INVALID_PARAMS and must
            // leave the flag unset.
            assertInvalid { runBlocking { MintegralAdapter.initialize(context, Extras(keys - key)) } }
        }
        assertFalse(MintegralAdapter.isInitialized)
        MintegralAdapter.initialize(context, Extras(keys))
        assertTrue(MintegralAdapter.isInitialized)
        MintegralAdapter.initialize(context, Extras(emptyMap())) // returns before it checks the keys
        assertEquals("16.5.21", MintegralAdapter.getNetworkVersion())
    }

    @Test
    fun bannerLoadsAndReportsClicksUntilDestroyed() {
        // Dropping either placementId or unitId makes load throw before any callback is recorded.
        for (key in listOf("placementId", "unitId")) assertInvalid { MintegralBanner().load(keys - key) }
        val banner = MintegralBanner().load(keys)
        bannerView!!.performClick()
        // One load gives loaded, then impression; the click adds clicked.
        assertEquals(listOf("loaded", "impression", "clicked"), calls)
        banner.pause()
        assertTrue((bannerView as MBBannerView).paused)
        banner.resume()
        assertFalse((bannerView as MBBannerView).paused)
        banner.destroy()
        bannerView!!.performClick()
        // A click after destroy records nothing, so the count stays at three.
        assertEquals(3, calls.size)
    }

    @Test
    fun bannerSizeFollowsTheRequestedHeight() {
        // Each height goes through a new banner. 250 gives type 2, 249 and 90 give type 1, 50
        // gives type 4 and 49 gives type 3, so 250 and 50 are the lowest heights of types 2 and 4.
        val types = listOf(250, 249, 90, 50, 49).map { height ->
            MintegralBanner().apply { adSize = AdSize(320, height) }.load(keys)
            (bannerView as MBBannerView).bannerSize!!.type
        }
        assertEquals(listOf(2, 1, 1, 4, 3), types)
    }

    @Test
    fun biddingOnlyWithABidToken() {
        assertTrue(MintegralInterstitial().load(bid).field("interstitial") is MBInterstitialRtb)
        assertTrue(MintegralInterstitial().load(keys).field("interstitial") is MBInterstitialWaterfall)
        assertTrue(MintegralRewarded().load(bid).field("rewarded") is MBRewardedRtb)
        assertTrue(MintegralRewarded().load(keys).field("rewarded") is MBRewardedWaterfall)
    }

    @Test
    fun showBeforeReadyDoesNothing() {
        val activity = activity
        for (ad in listOf(MintegralInterstitial(), MintegralRewarded())) {
            // The load callback stays queued, so the ad is not ready when show runs.
            ad.load(keys, callBack = false)
            if (ad is MintegralInterstitial) ad.show(activity) else (ad as MintegralRewarded).show(activity)
            idle()
            // Only the delayed load callback arrives. The early show adds neither a shown nor a
            // failedToShow entry.
            assertEquals(listOf("loaded"), calls)
            calls.clear()
        }
    }

    @Test
    fun interstitialShowReportsShownImpressionDismissed() {
        MintegralInterstitial().load(bid).show(activity)
        idle()
        // One idle after show delivers the whole sequence, through dismissed.
        assertEquals(listOf("loaded", "shown", "impression", "dismissed"), calls)
    }

    @Test
    fun rewardedCloseReportsTheRewardBeforeTheDismissal() {
        val rewarded = MintegralRewarded().load(keys)
        rewarded.show(activity)
        idle()
        // The reward, with amount 1, is reported before dismissed.
        assertEquals(listOf("loaded", "shown", "impression", "completed 1", "dismissed"), calls)
        // Calling the stored SDK listener directly lets each RewardInfo case be fed in without
        // another show.
        val listener = rewarded.field("rewardedListener") as RewardVideoListener
        // A close where the reward was not granted reports only dismissed. A granted reward whose
        // amount is not a number reports amount 0.
        for ((info, expected) in listOf(
            RewardInfo(false, "Reward", "1") to listOf("dismissed"), // closed before the video ended
            RewardInfo(true, null, "ten") to listOf("completed 0", "dismissed")
        )) {
            calls.clear()
            listener.onAdClose(MBridgeIds("p", "u"), info)
            assertEquals(expected, calls)
        }
    }

    @Test
    fun loadPushesConsentAndCoppa() {
        for (allowed in listOf(true, false)) {
            // Both global settings flip together, so the two passes check consent 1 with COPPA
            // true, and consent 0 with COPPA false.
            ConsentManager.personalizedAdsAllowed = allowed
            AdSettings.childDirected = allowed
            MintegralInterstitial().load(keys)
            // Each load pushes the current settings to the SDK: allowed personalized ads become
            // consent status 1, otherwise 0, and childDirected becomes the COPPA status.
            assertEquals((if (allowed) 1 else 0) to allowed, MintegralAdapter.sdk.consentStatus to MintegralAdapter.sdk.coppaStatus)
        }
    }
}
