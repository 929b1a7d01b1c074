/*
 * Sets up the process at start-up. It forces night mode, starts the ad SDK and loads an app-open
 * ad, installs a process-wide cookie manager, sets up and fetches Remote Config, then reads the
 * install referrer. saveReferrer stores the referrer string and calls handleReferrer right away.
 * handleReferrer parses that string, may start PlayActivity with the video fields, and clears the
 * stored value. The companion's instance must be assigned in onCreate before anything calls
 * applicationContext().
 */
package mediax.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.zenvovel.ads.ZenvovelSdk
import com.zenvovel.ads.appopen.AppOpenManager
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

class MainApplication : Application() {
    private val cookieManager = CookieManager()

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: MainApplication
        // handleReferrer reads this flag and does not start PlayActivity while it is true.
        var playActivityOpened = false

        // Helper function to access applicationContext statically
        fun applicationContext(): Context {
            // instance is lateinit, so calling this before onCreate has assigned it throws.
            return instance.applicationContext
        }
    }

    // ZenvovelSDK المثبت عند بدء التشغيل
    private val appOpenManager: AppOpenManager by lazy {
        // Lazy, so the manager is built on first use, which is the loadAd call in onCreate.
        AppOpenManager(this, "YOUR_APP_OPEN_AD_UNIT_ID")
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first because saveReferrer and handleReferrer reach the context through
        // applicationContext(), which needs instance.
        instance = this  // تعيين instance
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
// تفعيل الوضع الليلي

        // تهيئة SDK وإعداد مراقبة دورة الحياة والإعلانات
        ZenvovelSdk.initialize(this, "YOUR_ZENVOVEL_APP_KEY")
        appOpenManager.loadAd()

        // إعداد إدارة ملفات تعريف الارتباط
        if (CookieHandler.getDefault() !== cookieManager) {
            // The identity check above skips this block when this manager is already the default.
            // ACCEPT_ALL keeps cookies from every host for requests made through the java.net
            // cookie handler.
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
            CookieHandler.setDefault(cookieManager)
        }

        // تهيئة Remote Config
        initializeRemoteConfig()
        // initializeRemoteConfig runs first, so the fetch interval and default values are
        // requested before fetchAndActivate is called.
        fetchRemoteConfig()
        setupInstallReferrer()
    }

    // دالة لتهيئة Remote Config
    private fun initializeRemoteConfig() {
        val remoteConfigSettings = remoteConfigSettings {
            // Within 3600 seconds of the last fetch, Remote Config serves cached values instead of
            // fetching again.
            minimumFetchIntervalInSeconds = 3600
        }
        Firebase.remoteConfig.setConfigSettingsAsync(remoteConfigSettings)

        Firebase.remoteConfig.setDefaultsAsync(
            mapOf(
                "banner_ad_unit_id" to "default_ad_unit_id",
                "interstitial_ad_unit_id" to "default_interstitial_ad_unit_id",
                "instream_ad_unit_id" to "instream_ad_unit_id"
            )
        )
    }

    // دالة لجلب Remote Config
    private fun fetchRemoteConfig() {
        // The listener runs asynchronously after onCreate returns. If the fetch fails, the values
        // already active, or the defaults, stay in effect.
        Firebase.remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val bannerAdUnitId = Firebase.remoteConfig.getString("banner_ad_unit_id")
                    val interstitialAdUnitId = Firebase.remoteConfig.getString("interstitial_ad_unit_id")
                    val instreamAdUnitId = Firebase.remoteConfig.getString("instream_ad_unit_id")
                }
            }
    }

    private fun setupInstallReferrer() {
        // The referrer is read at the first start that gets it; later starts skip it.
        val installPrefs = getSharedPreferences("installReferrer", Context.MODE_PRIVATE)
        // The "read" flag is set only after an OK response, so a failed connection is tried again
        // at the next start.
        if (installPrefs.getBoolean("read", false)) return
        val referrerClient = InstallReferrerClient.newBuilder(this).build()

        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    val response = referrerClient.installReferrer

                    val referrerString = response.installReferrer
                    installPrefs.edit().putBoolean("read", true).apply()
                    saveReferrer(referrerString)
                }
                // The connection is closed after every setup result, because the details were
                // already read synchronously above.
                referrerClient.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {
            }
        })
    }

    fun handleReferrer() {
        val sharedPreferences = applicationContext().getSharedPreferences("referrer", Context.MODE_PRIVATE)
        val referrerString = sharedPreferences.getString("referrerString", null)
        if (referrerString != null) {
            // Splits on "&" and then on "=", keeping only parts with exactly one "=". "a=b" yields
            // a to b, while "a" or "a=b=c" are dropped. Values are URL-decoded, and for duplicate
            // keys toMap keeps the last one.
            val params = referrerString.split("&").mapNotNull {
                val part = it.split("=")
                if (part.size == 2) part[0] to Uri.decode(part[1]) else null
            }.toMap()

            val utmContent = params["utm_content"] ?: ""

            // utm_content was decoded above, which exposes its own pairs. For example,
            // utm_content=videoUrl%3Dx%26shared%3Dfalse decodes to "videoUrl=x&shared=false",
            // giving videoUrl to x and shared to false.
            val nestedParams = utmContent.split("&").mapNotNull {
                val part = it.split("=")
                if (part.size == 2) part[0] to Uri.decode(part[1]) else null
            }.toMap()

            // Nested values from utm_content take precedence over top-level ones.
            val videoUrl = nestedParams["videoUrl"] ?: params["videoUrl"]
            val videoTitle = nestedParams["videoTitle"] ?: params["videoTitle"]
            val drmScheme = nestedParams["drmScheme"] ?: params["drmScheme"]
            // Extract licenseUrl directly from the referrerString
            val licenseUrl = extractLicenseUrl(referrerString)
            // A missing headersJson becomes "[]". A missing shared flag becomes true, while any
            // other text except "true" (in any case) gives false.
            val headersJson = nestedParams["headersJson"] ?: params["headersJson"] ?: "[]"
            val shared = (nestedParams["shared"] ?: params["shared"])?.toBoolean() ?: true


            // Only start PlayActivity if it isn't already open and the referrer names a video
            if (!playActivityOpened and (videoUrl != null)) {
                // Navigate directly to PlayActivity
                val intent = Intent(this, PlayActivity::class.java).apply {
                    putExtra("videoUrl", videoUrl)
                    putExtra("videoTitle", videoTitle)
                    putExtra("drmScheme", drmScheme)
                    putExtra("licenseUrl", licenseUrl)
                    putExtra("headersJson", headersJson)
                    putExtra("shared", shared)
                    putExtra("originalVideoUrl", videoUrl)
                    putExtra("originalVideoTitle", videoTitle)
                    putExtra("originalDrmScheme", drmScheme)
                    putExtra("originalLicenseUrl", licenseUrl)
                    putExtra("originalHeadersJson", headersJson)
                    // Add flags to start a new task
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
            }

            // The stored string is cleared whether or not a player was started, so each saved
            // referrer is handled once.
            sharedPreferences.edit().clear().apply()

        }
    }

    // Helper function to extract licenseUrl from referrerString
    private fun extractLicenseUrl(referrerString: String): String? {
        // Example: for "licenseUrl=a%3Ab&headersJson=[]", start is 0 and end is 16. substring(11,
        // 16) gives "a%3Ab", which decodes to "a:b". A value not followed by "&headersJson" yields
        // null.
        val licenseUrlStart = referrerString.indexOf("licenseUrl=")
        val licenseUrlEnd = referrerString.indexOf("&headersJson", licenseUrlStart)
        return if (licenseUrlStart != -1 && licenseUrlEnd != -1) {
            val licenseUrlEncoded = referrerString.substring(licenseUrlStart + 11, licenseUrlEnd)
            Uri.decode(licenseUrlEncoded)
        } else {
            null
        }
    }

    fun saveReferrer(referrerString: String) {
        val sharedPreferences = applicationContext().getSharedPreferences("referrer", Context.MODE_PRIVATE)
        // apply updates the in-memory preferences immediately, so the read inside handleReferrer
        // on the next line sees this value.
        sharedPreferences.edit().putString("referrerString", referrerString).apply()
        handleReferrer()
    }
}
