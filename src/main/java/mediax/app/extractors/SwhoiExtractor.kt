/*
 * Fetches a Swhoi page with OkHttp on the IO dispatcher and takes the first absolute URL ending in
 * /master.m3u8 from the body as an HLS link. The Referer defaults to mainUrl with a trailing
 * slash. That same value goes into the request, the link's headers and its referer field.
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

class SwhoiExtractor : ExtractorApi() {
    override val requiresReferer: Boolean = false
    override val name: String = "Swhoi"
    override val mainUrl: String = "https://swhoi.com"

    private val client = OkHttpClient()

    override suspend fun getUrl(url: String, referer: String?): List<ExtractorLink>? {
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .addHeader("Referer", referer ?: "$mainUrl/")
                .build()

            // execute() blocks the IO thread, and a failure throws out of getUrl because nothing
            // here catches it.
            val response = client.newCall(request).execute()
            val responseBody = response.body?.string() ?: return@withContext null
            val regex = Regex("""(https?://[^\s'"]+/master\.m3u8)""")
            val m3u8Url = regex.find(responseBody)?.value
            val headers = mutableMapOf<String, String>()
            // 🔹 نخزن الـ Referer
            headers["Referer"] = referer ?: "$mainUrl/"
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

            // The list is empty when no master playlist is found; a missing body has already
            // returned null above.
            links
        }
    }
}
