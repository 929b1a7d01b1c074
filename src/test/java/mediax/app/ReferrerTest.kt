/*
 * Checks how MainApplication turns an install referrer string into a PlayActivity launch under
 * Robolectric. Tests hand a referrer to saveReferrer, or serve one from a store service, then read
 * the started intent and the "referrer" preferences. The link may sit at the top level or
 * URL-encoded inside utm_content, whose values take precedence. The static playActivityOpened flag
 * blocks launches, so it is reset after every test.
 */
package mediax.app

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReferrerTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * Encoded so its & and = stay inside utm_content; its values win over the outer ones, e.g.
     * Inner over Outer.
     */
    private val nested = Uri.encode("videoUrl=https://a.test/v.mpd&videoTitle=Inner&shared=no")
    /**
     * licenseUrl is percent-encoded and decodes to a link with its own query; headersJson follows
     * it.
     */
    private val referrer = "utm_source=share&videoTitle=Outer&drmScheme=clearkey&utm_content=$nested" +
        "&licenseUrl=https%3A%2F%2Fl.test%2Fk%3Fa%3D1&headersJson=[]"

    @After
    fun reset() {
        // The flag is static and would otherwise carry into the next test.
        MainApplication.playActivityOpened = false
    }

    @Test
    fun referrerOpensPlayActivityOnceWithItsLink() {
        app.saveReferrer(referrer)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, intent.component!!.className)
        assertEquals("https://a.test/v.mpd", intent.getStringExtra("videoUrl"))
        assertEquals("Inner", intent.getStringExtra("originalVideoTitle"))
        assertEquals("clearkey", intent.getStringExtra("drmScheme"))
        assertEquals("https://l.test/k?a=1", intent.getStringExtra("licenseUrl"))
        assertEquals("[]", intent.getStringExtra("headersJson"))
        // shared=no from the nested part comes through as false.
        assertEquals(false, intent.getBooleanExtra("shared", true))
        // No referrer string is left in preferences after the launch.
        assertNull(app.getSharedPreferences("referrer", Context.MODE_PRIVATE).getString("referrerString", null))
        // Only one activity was started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun sharedDefaultsToTrueAndLicenseNeedsHeadersJsonAfterIt() {
        // licenseUrl with no headersJson after it is dropped, and a missing shared means true.
        app.saveReferrer("videoUrl=https%3A%2F%2Fa.test%2Fv.mp4&licenseUrl=x")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("https://a.test/v.mp4", intent.getStringExtra("videoUrl"))
        assertNull(intent.getStringExtra("licenseUrl"))
        assertEquals(true, intent.getBooleanExtra("shared", false))
    }

    @Test
    fun nothingOpensWhilePlayActivityIsOpenOrWithoutAVideo() {
        // While the flag is set nothing starts and no referrer is kept.
        MainApplication.playActivityOpened = true
        app.saveReferrer(referrer)
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(app.getSharedPreferences("referrer", Context.MODE_PRIVATE).getString("referrerString", null))
        MainApplication.playActivityOpened = false
        // An organic referrer with no video link starts nothing.
        app.saveReferrer("utm_source=google-play&utm_medium=organic")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theStoreReferrerIsReadAtTheFirstStartOnly() {
        // A store that serves the install referrer, as on a device.
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        // Registers the store package and its referrer service under the intent filter that a
        // referrer client binds with.
        shadowOf(app.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = store.packageName; longVersionCode = 80837300 })
            addServiceIfNotPresent(store)
            addIntentFilterForService(store, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        }
        // Every bind gets a service whose request returns the shared referrer in its
        // install_referrer entry.
        shadowOf(app).setComponentNameAndServiceForBindService(store, object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", referrer) }
        })
        // Runs onCreate twice, draining the main looper each time; only the first run may read the
        // referrer and launch.
        repeat(2) {
            app.onCreate()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("https://a.test/v.mpd", shadowOf(app).nextStartedActivity.getStringExtra("videoUrl"))
        // The second run started nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
