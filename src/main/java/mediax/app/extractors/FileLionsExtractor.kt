/*
 * Loads a player page with Jsoup, scans its JavaScript blocks for a quoted https .m3u8 address
 * after file:, and returns it as one unknown-quality link, or null if absent.
 */
package mediax.app.extractors

import mediax.app.utils.ExtractorApi
import mediax.app.utils.ExtractorLink
import mediax.app.utils.Qualities

import org.jsoup.Jsoup

open class FileLionsExtractor : ExtractorApi() {
    override var name = "FileLions"
    override var mainUrl = "https://filelions.site"
    override val requiresReferer = false

    /**
     * Group 1 is the text inside the quotes, and the lazy tail stops at the first closing quote,
     * so any query string after .m3u8 is kept.
     */
    private val linkRegex = """file:"(https:\/\/.*?\.m3u8.*?)"""".toRegex()

    override suspend fun getUrl(url: String, referer: String?): List<ExtractorLink>? {
        val doc = Jsoup.connect(url).get()
        val script = doc.select("script[type='text/javascript']").html()

        val match = linkRegex.find(script)
        val streamUrl = match?.groups?.get(1)?.value ?: return null

        return listOf(
            ExtractorLink(
                name,
                name,
                streamUrl,
                url, // referer = url halaman player
                Qualities.Unknown.value,
                userAgent = userAgent
            )
        )
    }
}
