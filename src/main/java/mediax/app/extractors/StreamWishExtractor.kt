/*
 * Fetches an embed page over OkHttp and takes the first .m3u8 address found in the raw HTML with a
 * regex, without running any scripts. The Referer is the caller's value or the host that
 * getMainUrl picks from mainUrls. That same value is sent with the request and stored on the link,
 * both as its referer and in its headers. The result is null when the response has no body and an
 * empty list when no playlist URL appears.
 */
package mediax.app.extractors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mediax.app.utils.ExtractorApi
import mediax.app.utils.ExtractorLink
import mediax.app.utils.ExtractorLinkType
import mediax.app.utils.Qualities
import okhttp3.OkHttpClient
import okhttp3.Request

class StreamWishExtractor : ExtractorApi() {
    override val requiresReferer: Boolean = false
    override val requiresWebView: Boolean = false
    override val name: String = "StreamWish"
    /**
     * This value is empty; getMainUrl picks the host from mainUrls for each URL.
     */
    override val mainUrl: String = ""
    val mainUrls: List<String> = listOf("https://streamwish.to","https://embedwish.com")
    override val searchTerm: String = ".m3u8"
    override val userAgent: String = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36"

    private val client = OkHttpClient()

    override suspend fun getUrl(url: String, referer: String?): List<ExtractorLink>? {
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .addHeader("Referer", referer ?: getMainUrl(url))
                .build()

            // execute() blocks, which is why this runs under Dispatchers.IO; a network failure
            // throws out of getUrl because nothing catches it.
            val response = client.newCall(request).execute()
            val html = response.body?.string() ?: return@withContext null

            // 🔍 دور على m3u8 مباشرة في الكود
            val m3u8Url = Regex("""https?://[^\s'"]+\.m3u8[^\s'"]*""")
                .find(html)
                ?.value
            val headers = mutableMapOf<String, String>()
            headers["Referer"] = referer ?: getMainUrl(url)

            val links = mutableListOf<ExtractorLink>()

            if (m3u8Url != null) {
                links.add(
                    ExtractorLink(
                        source = name,
                        name = name,
                        url = m3u8Url,
                        referer = referer ?: getMainUrl(url),
                        quality = Qualities.Unknown.value,
                        headers = headers,
                        type = ExtractorLinkType.M3U8,
                        userAgent = userAgent
                    )
                )
            }

            links
        }
    }

    private fun getMainUrl(url: String): String {
        return mainUrls.firstOrNull { url.contains(it) } ?: mainUrls[0]
    }
}
