/*
 * Routes an incoming play request to PlayerActivity. It reads the video URL, title, DRM scheme,
 * license URL and header JSON from a VIEW intent's query parameters or from extras, and stores
 * them as the "original" values. Headers are decoded on an IO coroutine, then the main thread
 * picks a path by DRM scheme. Plain and DRM schemes go straight to the player. "webvideo" first
 * tries a matching ExtractorRegistry entry, and otherwise loads the page in a hidden WebView and
 * watches its requests for a media URL. Each successful path ends in sendToPlayerActivity, which
 * the urlSent flag lets run once before it tears down the WebView and finishes.
 */
package mediax.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mediax.app.database.entities.Header
import mediax.app.utils.ExtractorLink
import mediax.app.utils.ExtractorRegistry
import java.util.Locale

class PlayActivity : AppCompatActivity() {

    private lateinit var progressBar: ProgressBar

    /**
     * Null until openWebViewForExtraction creates it, so every teardown null-checks it.
     */
    private var webView: WebView? = null
    private lateinit var rootLayout: FrameLayout
    /**
     * The original* values are forwarded unchanged with every PlayerActivity launch, alongside
     * whatever URL was finally extracted.
     */
    private var originalVideoUrl: String? = null
    private var originalVideoTitle: String? = null
    private var originalDrmScheme: String? = null
    private var originalLicenseUrl: String? = null
    private var originalHeadersJson: String? = null
    /**
     * Set on the webvideo path: the extractor's term, or ".m3u8" when none matches. When empty,
     * interception matches only on file extensions.
     */
    private var searchTerm = ""
    /**
     * Empty until the webvideo path sets it. sendToPlayerActivity adds it as the User-Agent header
     * when the caller supplied none.
     */
    internal var userAgent = ""

    /**
     * Once set by sendToPlayerActivity, later calls to it and WebView request interception do
     * nothing.
     */
    internal var urlSent = false
    internal var videoTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play)

        progressBar = findViewById(R.id.progressBar)

        rootLayout = findViewById(R.id.fragment_container)
        handleIntent(intent)

        MainApplication.playActivityOpened = true
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.apply {
            stopLoading()
            destroy()
        }
        MainApplication.playActivityOpened = false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        originalVideoUrl = intent.getStringExtra("originalVideoUrl")
        originalVideoTitle = intent.getStringExtra("originalVideoTitle")
        originalDrmScheme = intent.getStringExtra("originalDrmScheme")
        originalLicenseUrl = intent.getStringExtra("originalLicenseUrl")
        originalHeadersJson = intent.getStringExtra("originalHeadersJson")
        // A VIEW intent carrying data is read from its query parameters, and anything else from
        // its extras.
        if (intent.action == Intent.ACTION_VIEW && intent.data != null) {
            handleUriIntent(intent.data!!)
        } else {
            handleRegularIntent(intent)
        }
    }

    private fun handleUriIntent(uri: Uri) {
        val videoUrl = uri.getQueryParameter("videoUrl")
        videoTitle = uri.getQueryParameter("videoTitle")
        val drmScheme = uri.getQueryParameter("drmScheme")
        val licenseUrl = uri.getQueryParameter("licenseUrl")
        // A missing parameter becomes "[]", which decodes to an empty header list.
        val headersJson = uri.getQueryParameter("headersJson") ?: "[]"
        // A missing parameter means true. toBoolean is true only for "true" in any case, so "yes"
        // gives false.
        val shared = uri.getQueryParameter("shared")?.toBoolean() ?: true

        originalVideoUrl = videoUrl
        originalVideoTitle = videoTitle
        originalDrmScheme = drmScheme
        originalLicenseUrl = licenseUrl
        originalHeadersJson = headersJson

        // The launch returns at once. Navigation happens later on the main thread after the
        // headers are decoded.
        CoroutineScope(Dispatchers.IO).launch {
            val headers = decodeHeaders(headersJson)
            withContext(Dispatchers.Main) {
                navigateToAppropriateActivity(videoUrl, videoTitle, drmScheme, licenseUrl, headers, shared)
            }
        }
    }

    private fun handleRegularIntent(intent: Intent) {
        var videoUrl = intent.getStringExtra("videoUrl")
        videoTitle = intent.getStringExtra("videoTitle")
        val drmScheme = intent.getStringExtra("drmScheme")
        val licenseUrl = intent.getStringExtra("licenseUrl")
        val headersJson = intent.getStringExtra("headersJson") ?: "[]"
        val shared = intent.getBooleanExtra("shared", true)

        // Only the extras path adds a scheme. The URI path passes videoUrl through as given.
        videoUrl = ensureUrlScheme(videoUrl)
        originalVideoUrl = videoUrl
        originalVideoTitle = videoTitle
        originalDrmScheme = drmScheme
        originalLicenseUrl = licenseUrl
        originalHeadersJson = headersJson

        CoroutineScope(Dispatchers.IO).launch {
            val headers = decodeHeaders(headersJson)
            withContext(Dispatchers.Main) {
                navigateToAppropriateActivity(videoUrl, videoTitle, drmScheme, licenseUrl, headers, shared)
            }
        }
    }

    private fun ensureUrlScheme(url: String?): String? {
        return if (url != null && !url.startsWith("http")) {
            "http://$url"
        } else url
    }

    /** Malformed header JSON, like a JSON "null", gives no headers. */
    private fun decodeHeaders(headersJson: String): List<Header> {
        val type = HeadersTypeToken().type
        // Only JsonSyntaxException is caught. A JSON null makes fromJson return null, which the
        // elvis turns into an empty list.
        return try {
            Gson().fromJson(headersJson, type) ?: emptyList()
        } catch (e: JsonSyntaxException) {
            emptyList()
        }
    }

    internal fun navigateToAppropriateActivity(
        videoUrl: String?,
        videoTitle: String?,
        drmScheme: String?,
        licenseUrl: String?,
        headers: List<Header>,
        shared: Boolean
    ) {
        // Matching ignores case, so "WebVideo" takes the webvideo branch. Any other scheme, such
        // as "playready", finishes without playing.
        when (drmScheme?.lowercase(Locale.getDefault())) {
            "widevine", "clearkey", "", "none", null -> {
                sendToPlayerActivity(videoUrl, videoTitle, drmScheme, licenseUrl, headers, shared)
            }
            "webvideo" -> {
                handleWebVideoScheme(videoUrl, videoTitle, headers, shared)
            }
            else -> {
                finish()
            }
        }
    }

    private fun handleWebVideoScheme(videoUrl: String?, videoTitle: String?, headers: List<Header>, shared: Boolean) {
        // Without a URL there is nothing to extract, so the activity closes.
        if (videoUrl == null) {
            finish()
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            // The first extractor whose mainUrl appears anywhere in the URL wins, so the registry
            // order decides overlaps.
            val api = ExtractorRegistry.extractors.find { videoUrl.contains(it.mainUrl) }
            val extractedUrl: ExtractorLink? = if (api != null) {
                searchTerm = api.searchTerm
                // An extractor with an empty user agent falls back to the default.
                userAgent = api.userAgent.ifEmpty { DEFAULT_USER_AGENT }
                if (!api.requiresWebView) {
                    val links = api.getUrl(videoUrl)
                    // Only the first link is used. A null or empty result leaves extractedUrl null
                    // and falls through to the WebView.
                    links?.firstOrNull()
                } else {
                    val links = api.getUrlUsingWebView(this@PlayActivity, videoUrl)
                    links?.firstOrNull()
                }
            } else {
                searchTerm = ".m3u8"
                userAgent = DEFAULT_USER_AGENT
                null
            }
            if (extractedUrl != null) {
                // A Referer header pointing at the extractor's referer goes ahead of the caller's
                // headers. The stream is sent as unencrypted, with an empty license URL.
                sendToPlayerActivity(extractedUrl.url, videoTitle, "none", "", listOf(Header("Referer", extractedUrl.referer)) + headers, shared)
            } else {
                openWebViewForExtraction(videoUrl, headers, shared)
            }
        }
    }

    internal fun sendToPlayerActivity(
        videoUrl: String?,
        videoTitle: String?,
        drmScheme: String?,
        licenseUrl: String?,
        headers: List<Header>,
        shared: Boolean
    ) {
        // The WebView calls shouldInterceptRequest off the main thread, so the check and set must
        // be atomic for only one launch to happen.
        synchronized(this) {
            if (urlSent) return
            urlSent = true
        }
        val headersWithUA = headers.toMutableList()
        // The check ignores case, so a caller's "user-agent" header is kept and the field's value
        // is not added.
        if (headersWithUA.none { it.key.equals("User-Agent", ignoreCase = true) }) {
            headersWithUA.add(Header("User-Agent", userAgent))
        }
        val intent = Intent(this, PlayerActivity::class.java).apply {
            putExtra("videoUrl", videoUrl)
            putExtra("videoTitle", videoTitle)
            putExtra("drmScheme", drmScheme)
            putExtra("licenseUrl", licenseUrl)
            putExtra("headersJson", Gson().toJson(headersWithUA))
            putExtra("shared", shared)
            putExtra("originalVideoUrl", originalVideoUrl)
            putExtra("originalVideoTitle", originalVideoTitle)
            putExtra("originalDrmScheme", originalDrmScheme)
            putExtra("originalLicenseUrl", originalLicenseUrl)
            putExtra("originalHeadersJson", originalHeadersJson)
        }
        startActivity(intent)
        // This may run on the WebView's request thread, and the WebView must be stopped, removed
        // and destroyed on the UI thread.
        runOnUiThread {
            webView?.apply {
                stopLoading()
                rootLayout.removeView(this)
                destroy()
            }
        }
        finish()
    }

    private fun openWebViewForExtraction(videoUrl: String, headers: List<Header>, shared: Boolean) {
        runOnUiThread {
            webView = WebView(this).apply {
                // The WebView is laid out at a fixed size but stays invisible, so the page loads
                // without being shown.
                layoutParams = FrameLayout.LayoutParams(1000, 1000)
                settings.javaScriptEnabled = true
                settings.userAgentString = userAgent.ifEmpty { DEFAULT_USER_AGENT }
                settings.setSupportMultipleWindows(false)
                visibility = View.INVISIBLE

                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        // Press the page's play button so the player requests its stream
                        view?.postDelayed({
                            // The click fires two seconds after each page finish. If nothing
                            // matches the selector, the script fails inside the page and nothing
                            // is triggered.
                            view.evaluateJavascript("document.querySelector('.vdo.playb').click();", null)
                        }, 2000)
                    }
                    // Hand the first media request seen by the hidden page, or one naming the search term, to the player
                    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                        // This is a cheap early skip. sendToPlayerActivity rechecks the flag under
                        // the lock.
                        if (request != null && !urlSent) {
                            val requestUrl = request.url.toString()
                            if (requestUrl.contains(".m3u8") || requestUrl.contains(".mp4") || requestUrl.contains(".mkv") ||
                                (searchTerm.isNotEmpty() && requestUrl.contains(searchTerm))) {
                                // Only url and referer are read back from this link. The referer
                                // is the page URL being loaded.
                                val extractedUrl = ExtractorLink(
                                    name = "WebView",
                                    source = "WebView",
                                    quality = 1080,
                                    url = request.url.toString(),
                                    referer = videoUrl,
                                    headers = mapOf("Referer" to videoUrl, "User-Agent" to userAgent),
                                    userAgent = userAgent
                                )
                                sendToPlayerActivity(extractedUrl.url, videoTitle, "none", "", listOf(Header("Referer", extractedUrl.referer)) + headers, shared)
                                // The request is not blocked. The page still receives its normal
                                // response.
                                return super.shouldInterceptRequest(view, request)
                            }
                        }
                        return super.shouldInterceptRequest(view, request)
                    }
                    // Returning false lets the WebView follow navigations itself instead of
                    // handing them elsewhere.
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = false
                }
                loadUrl(videoUrl)
            }
            // The view must be in the layout for the page to load and lay out while it stays
            // hidden.
            rootLayout.addView(webView)
        }
    }

    companion object {
        /**
         * Used whenever an extractor gives no user agent, or when no extractor matches.
         */
        private const val DEFAULT_USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36"
    }
}
