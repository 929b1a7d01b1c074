/*
 * Runs each Mintegral adapter once, as a host app would, and prints every callback to stdout; it
 * walks through the calls rather than asserting anything. It initializes the adapter with one
 * shared set of ids and fetches a bid token. It then takes a banner, an interstitial and a
 * rewarded ad through the same steps: set a listener, load, drain the main looper, show where the
 * ad has one, drain again, and destroy. The drains make the callbacks the SDK posted appear in the
 * printed order.
 */
package examples

import android.app.Activity
import android.os.Looper
import android.view.View
import com.zenvovel.ads.AdError
import com.zenvovel.ads.mediation.BannerAdapter
import com.zenvovel.ads.mediation.RewardedAdapter
import com.zenvovel.ads.mediation.mintegral.MintegralAdapter
import com.zenvovel.ads.mediation.mintegral.MintegralBanner
import com.zenvovel.ads.mediation.mintegral.MintegralInterstitial
import com.zenvovel.ads.mediation.mintegral.MintegralRewarded
import com.zenvovel.ads.models.AdSize
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.rewarded.models.Reward
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host's part for each Mintegral adapter (README: `mvn test -Dtest=AdapterExample`). */
@RunWith(RobolectricTestRunner::class)
class AdapterExample {

    /** Prints every callback an adapter gives the host. */
    private class Printer(private val ad: String) : BannerAdapter.Listener, RewardedAdapter.Listener {
        /**
         * A banner passes its view, so the line names the view's class.
         */
        override fun onAdLoaded(view: View) = println("$ad: onAdLoaded(${view.javaClass.simpleName})")
        override fun onAdLoaded() = println("$ad: onAdLoaded")
        override fun onAdFailedToLoad(error: AdError) = println("$ad: onAdFailedToLoad($error)")
        override fun onAdShown() = println("$ad: onAdShown")
        override fun onAdImpression() = println("$ad: onAdImpression")
        override fun onAdClicked() = println("$ad: onAdClicked")
        override fun onAdFailedToShow(error: AdError) = println("$ad: onAdFailedToShow($error)")
        override fun onAdDismissed() = println("$ad: onAdDismissed")
        override fun onAdCompleted(reward: Reward) = println("$ad: onAdCompleted($reward)")
    }

    @Test
    fun run() = runBlocking<Unit> {
        val context = RuntimeEnvironment.getApplication()
        // The SDK calls back on the main thread; this runs what it has posted.
        val callbacks = { shadowOf(Looper.getMainLooper()).idle() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ids = mapOf(
            "appId" to "demo-app", "appKey" to "demo-key", "placementId" to "demo-placement", "unitId" to "demo-unit"
        )

        MintegralAdapter.initialize(context, Extras(ids))
        println("mintegral ${MintegralAdapter.getNetworkVersion()}: initialized = ${MintegralAdapter.isInitialized}")
        // The token is fetched after initialize and is reused below to put the interstitial into
        // bidding mode.
        val bidToken = MintegralAdapter.getBidToken(context)
        println("bid token: $bidToken")

        println("-- banner 320x50, waterfall")
        MintegralBanner().apply {
            listener = Printer("banner")
            adSize = AdSize(320, 50)
            load(context, Extras(ids))
            callbacks()
            // also prints a line after each lifecycle call returns, so the output shows the order
            // of the calls.
            pause().also { println("banner: paused") }
            resume().also { println("banner: resumed") }
            destroy().also { println("banner: destroyed") }
        }

        println("-- interstitial, bidding")
        MintegralInterstitial().apply {
            listener = Printer("interstitial")
            // Adding bidToken to the ids is what makes this load a bidding load.
            load(context, Extras(ids + ("bidToken" to bidToken)))
            callbacks()
            show(activity)
            // The second drain delivers the callbacks that show posted.
            callbacks()
            destroy().also { println("interstitial: destroyed") }
        }

        println("-- rewarded, waterfall")
        MintegralRewarded().apply {
            listener = Printer("rewarded")
            load(context, Extras(ids))
            callbacks()
            show(activity)
            callbacks()
            destroy().also { println("rewarded: destroyed") }
        }
    }
}
