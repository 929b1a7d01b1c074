package mediax.app.utils

import android.content.Context

/**
 * A host whose player page hides the stream link. PlayActivity picks the first registered
 * extractor whose mainUrl the link contains; a null result sends it to its own hidden WebView.
 */
abstract class ExtractorApi {
    abstract val name: String
    abstract val mainUrl: String
    abstract val requiresReferer: Boolean
    open val requiresWebView: Boolean = false
    open val searchTerm: String = ""
    /** Empty means PlayActivity's own user agent. */
    open val userAgent: String = ""

    open suspend fun getUrl(url: String, referer: String? = null): List<ExtractorLink>? = null

    open suspend fun getUrlUsingWebView(context: Context, url: String): List<ExtractorLink>? = null
}

data class ExtractorLink(
    val source: String,
    val name: String,
    val url: String,
    val referer: String,
    val quality: Int,
    val headers: Map<String, String> = emptyMap(),
    val type: ExtractorLinkType = ExtractorLinkType.VIDEO,
    val userAgent: String = ""
)

enum class ExtractorLinkType { VIDEO, M3U8 }

enum class Qualities(val value: Int) {
    Unknown(0)
}
