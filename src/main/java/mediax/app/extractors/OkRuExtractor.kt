/*
 * Finds an ok.ru video's stream address by loading the page in a hidden WebView with JavaScript
 * enabled and watching each resource request it makes. The first request whose URL contains
 * searchTerm completes a CompletableDeferred with a single ExtractorLink. getUrlUsingWebView waits
 * for that result on the main thread for up to 30 seconds. The link also carries the page url and
 * a fixed 1080.
 */
package mediax.app.extractors

import android.content.Context
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import mediax.app.utils.ExtractorApi
import mediax.app.utils.ExtractorLink
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class OkRuExtractor : ExtractorApi() {
    override val name = "Okru"
    override val mainUrl = "https://ok.ru"
    override val requiresReferer = true
    override val requiresWebView = true

    /**
     * A request URL containing this marker is taken as the playable source; all other requests
     * pass through untouched.
     */
    override val searchTerm = "?expires="

    override val userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36"

    override suspend fun getUrlUsingWebView(
        context: Context,
        url: String,
    ): List<ExtractorLink>? {
        // JavaScript is enabled so the page's scripts run and can issue the requests watched
        // below; the same userAgent is also stored on the returned link.
        val webView = WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.userAgentString = userAgent
        }

        // Only the first complete call takes effect, so later matching requests leave the result
        // unchanged.
        val result = CompletableDeferred<List<ExtractorLink>?>()

        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // A null request has no URL to test, so it goes straight to the default handling.
                request ?: return super.shouldInterceptRequest(view, request as WebResourceRequest?)

                val requestUrl = request.url.toString()

                Log.d("OkRuExtractor", "Intercepted URL: $requestUrl")

                when {
                    requestUrl.contains(searchTerm) -> {
                        // Jsoup's text() turns HTML entities such as "&amp;" back into "&".
                        val source = decodeHtmlEntities(requestUrl)
                        result.complete(
                            listOf(
                                ExtractorLink(
                                    name,
                                    "OkRu",
                                    source,
                                    url,
                                    1080,
                                    userAgent = userAgent
                                )
                            )
                        )
                        // This callback runs on a background thread, so stopLoading is posted, not called here.
                        webView.post { webView.stopLoading() }
                    }
                }
                // The default returns null, so WebView still loads every request itself, the
                // matching one included.
                return super.shouldInterceptRequest(view, request)
            }
        }

        // A match that arrives before the await below is held by the deferred, not lost.
        webView.loadUrl(url)

        // Suspends until a matching request completes result, or gives null after 30 seconds; the
        // page is destroyed either way.
        return withContext(Dispatchers.Main) {
            withTimeoutOrNull(30_000) { result.await() }.also { webView.destroy() }
        }
    }

    /**
     * For example, 'a?x=1&amp;expires=2' comes back as 'a?x=1&expires=2'.
     */
    private fun decodeHtmlEntities(input: String): String {
        val doc: Document = Jsoup.parse(input)
        return doc.text()
    }
}
