package mediax.app.extractors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mediax.app.utils.ExtractorApi
import mediax.app.utils.ExtractorLink
import mediax.app.utils.Qualities
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.URI

/**
 * The player page assembles its video link in a script, as
 * document.getElementById('robotlink').innerHTML = '//host/get_video?id=..' + ('xyz..&token=..').substring(2);
 * that link, with the page's scheme, is the stream.
 */
open class StreamTape : ExtractorApi() {
    override val name = "StreamTape"
    override var mainUrl = "https://streamtape.com"
    override val requiresReferer = false

    private val client = OkHttpClient()
    private val linkRegex =
        """getElementById\('robotlink'\)\.innerHTML\s*=\s*'([^']*)'\s*\+\s*\('([^']*)'\)((?:\.substring\(\d+\))*)""".toRegex()

    override suspend fun getUrl(url: String, referer: String?): List<ExtractorLink>? = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).addHeader("Referer", referer ?: "$mainUrl/").build()
        val html = client.newCall(request).execute().body?.string() ?: return@withContext null
        val match = linkRegex.find(html) ?: return@withContext null
        val (head, tail, cuts) = match.destructured
        // Each .substring(n) drops the first n characters of the quoted tail.
        val cut = """\d+""".toRegex().findAll(cuts).fold(tail) { part, n -> part.substring(n.value.toInt()) }
        val link = head + cut
        val streamUrl = if (link.startsWith("//")) "${URI(url).scheme}:$link" else link
        listOf(ExtractorLink(name, name, streamUrl, url, Qualities.Unknown.value, userAgent = userAgent))
    }
}
