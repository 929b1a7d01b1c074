/*
 * Configures the Filemoon host for web-view extraction: getUrl returns null, while the overrides
 * set JavaScript execution, a required referer, the .m3u8 search term and a fixed desktop user
 * agent.
 */
package mediax.app.extractors

import mediax.app.utils.ExtractorApi
import mediax.app.utils.ExtractorLink

class FilemoonExtractor : ExtractorApi() {
    override val name = "Filemoon"
    override val mainUrl = "https://filemoon.sx"
    override val requiresReferer = true
    override val requiresWebView = true  // butuh JS execution
    override val searchTerm = ".m3u8"
    override val userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36"

    override suspend fun getUrl(url: String, referer: String?): List<ExtractorLink>? {
        return null
    }
}
