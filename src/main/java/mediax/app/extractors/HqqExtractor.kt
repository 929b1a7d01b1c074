/*
 * Requests a page through OkHttp on the IO dispatcher with a Referer of the caller's referer or
 * the site root, then takes the first master.m3u8 URL found in the raw HTML. A match yields one
 * M3U8 link carrying that same referer in both its field and its headers. No match gives an empty
 * list, and a missing body gives null.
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

class HqqExtractor : ExtractorApi() {
    override val requiresReferer = false
    override val name = "Qhh"
    override val mainUrl = "https://hqq.ac"

    private val client = OkHttpClient()

    /**
     * withContext keeps the blocking execute() off the caller's thread; a failing call throws
     * rather than returning null or an empty list.
     */
    override suspend fun getUrl(url: String, referer: String?): List<ExtractorLink>? = withContext(Dispatchers.IO) {
        val response = client.newCall(
            Request.Builder()
                .url(url)
                .addHeader("Referer", referer ?: "$mainUrl/")
                .build()
        ).execute()
        val html = response.body?.string() ?: return@withContext null

        // First http(s) run without whitespace or quotes ending in /master.m3u8.
        val m3u8Url = Regex("""(https?://[^\s'"]+/master\.m3u8)""")
            .find(html)?.value

        val headers = mutableMapOf("Referer" to (referer ?: "$mainUrl/"))
        val links = mutableListOf<ExtractorLink>()
        if (m3u8Url != null) {
            links.add(
                ExtractorLink(
                    source = name,
                    name = name,
                    url = m3u8Url,
                    referer = referer ?: "$mainUrl/",
                    quality = Qualities.Unknown.value,
                    headers = headers,
                    type = ExtractorLinkType.M3U8,
                    userAgent = userAgent
                )
            )
        }
        return@withContext links
    }
}
