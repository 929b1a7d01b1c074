/*
 * Robolectric tests for PlayActivity, which turns an intent or share link into a PlayerActivity
 * launch and runs extractors or a hidden WebView to find the stream of webvideo links. A
 * MockWebServer serves pages from the pages map by path, so extractor cases can put a host's page
 * at a local URL. RecordingShadowWebView collects every WebViewClient set, so tests can feed
 * requests to WebViews outside the layout. The helpers start the activity, run the main looper
 * through idleUntil until the player starts, and read the forwarded extras and headers back.
 */
package mediax.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.google.gson.Gson
import mediax.app.database.entities.Header
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/** Records every WebViewClient set, so a WebView that no layout holds can be driven. */
@Implements(WebView::class)
class RecordingShadowWebView : ShadowWebView() {
    @Implementation
    override fun setWebViewClient(client: WebViewClient) {
        // The base shadow still stores the client, so shadowOf(webView).webViewClient keeps
        // working as well.
        super.setWebViewClient(client)
        clients.add(client)
    }

    companion object {
        /**
         * This list lives on the companion, so it persists across activities and tests; play
         * clears it before each start.
         */
        val clients = mutableListOf<WebViewClient>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingShadowWebView::class])
class PlayActivityTest {
    private val pages = mutableMapOf<String, String>()
    /**
     * Each test instance starts its own server, and stop shuts it down after each test.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody(pages[request.requestUrl!!.encodedPath] ?: "<html></html>")
        }
        start()
    }

    @After
    fun stop() = server.shutdown()

    private fun play(intent: Intent): PlayActivity {
        // Cleared first, so checks such as single() see only the clients of this activity.
        RecordingShadowWebView.clients.clear()
        return Robolectric.buildActivity(PlayActivity::class.java, intent).setup().get()
    }

    private fun startedPlayer(activity: PlayActivity): Intent {
        // The player may start only after background work, so the looper runs until it does. peek
        // leaves the intent in place for nextStartedActivity below.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity.also {
            assertEquals(PlayerActivity::class.java.name, it.component!!.className)
        }
    }

    /**
     * Parses the forwarded header list into a map by name. A repeated key keeps its last value.
     */
    private fun headers(player: Intent) = Gson().fromJson<List<Header>>(player.getStringExtra("headersJson"), HeadersTypeToken().type)
        .associate { it.key to it.value }

    /** The hidden WebView that the activity adds beside its progress bar for extraction. */
    private fun hiddenWebView(activity: PlayActivity): WebView {
        // The container holds the progress bar first and gets the WebView second, so waiting for
        // two children waits for the WebView.
        val container = activity.findViewById<FrameLayout>(R.id.fragment_container)
        idleUntil { container.childCount == 2 }
        return container.getChildAt(1) as WebView
    }

    /**
     * Links with the webvideo scheme take the extraction path that the tests below check.
     */
    private fun webVideo(url: String) = Intent().putExtra("videoUrl", url).putExtra("drmScheme", "webvideo")

    @Test
    fun regularIntentGetsASchemeAndReachesThePlayer() {
        val activity = play(Intent().putExtra("videoUrl", "example.com/v.mp4").putExtra("videoTitle", "T")
            .putExtra("drmScheme", "clearkey").putExtra("licenseUrl", "k:id").putExtra("shared", false)
            .putExtra("headersJson", """[{"key":"A","value":"1"}]"""))
        val player = startedPlayer(activity)
        assertEquals("http://example.com/v.mp4", player.getStringExtra("videoUrl"))
        assertEquals("http://example.com/v.mp4", player.getStringExtra("originalVideoUrl"))
        assertEquals("T", player.getStringExtra("videoTitle"))
        assertEquals("k:id", player.getStringExtra("licenseUrl"))
        assertEquals(false, player.getBooleanExtra("shared", true))
        // The given header stays first, and a User-Agent header is appended after it.
        assertTrue(player.getStringExtra("headersJson")!!.startsWith("""[{"key":"A","value":"1"},{"key":"User-Agent","""))
        // PlayActivity finishes itself once it hands off to the player.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareLinkIsReadFromItsQuery() {
        val link = "https://share.example/play?videoUrl=https%3A%2F%2Fa.test%2Fv.mpd&videoTitle=T&drmScheme=widevine" +
            "&licenseUrl=https%3A%2F%2Fl.test&headersJson=" + Uri.encode("""[{"key":"User-Agent","value":"UA"}]""")
        // Every value comes decoded from the link's query, and shared is set to true.
        val player = startedPlayer(play(Intent(Intent.ACTION_VIEW, Uri.parse(link))))
        assertEquals("https://a.test/v.mpd", player.getStringExtra("videoUrl"))
        assertEquals("widevine", player.getStringExtra("originalDrmScheme"))
        assertEquals("https://l.test", player.getStringExtra("licenseUrl"))
        assertEquals("""[{"key":"User-Agent","value":"UA"}]""", player.getStringExtra("headersJson"))
        assertTrue(player.getBooleanExtra("shared", false))
        // Header JSON that is malformed or a JSON null gives no headers but the user agent.
        for (headers in listOf("%5Bbad", "null")) {
            // An empty drmScheme in the query still lets the player start.
            val plain = startedPlayer(play(Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/play?videoUrl=https%3A%2F%2Fa.test%2Fv.mp4&drmScheme=&headersJson=$headers"))))
            assertEquals(setOf("User-Agent"), headers(plain).keys)
        }
    }

    @Test
    fun unknownSchemeFinishesAndNoSchemePlays() {
        val activity = play(Intent().putExtra("videoUrl", "http://a.test/v.mp4").putExtra("drmScheme", "playready"))
        // An unsupported scheme finishes the activity without starting anything.
        idleUntil { activity.isFinishing }
        assertNull(shadowOf(activity).nextStartedActivity)
        // A missing scheme and the value none both play the link as given.
        for (scheme in listOf(null, "none")) {
            val player = startedPlayer(play(Intent().putExtra("videoUrl", "http://a.test/v.mp4").putExtra("drmScheme", scheme)))
            assertEquals("http://a.test/v.mp4", player.getStringExtra("videoUrl"))
        }
    }

    @Test
    fun extractorsReadTheStreamFromThePage() {
        // substring(2) and then substring(1) drop three characters of 'xyz&token=t', leaving
        // '&token=t'. The mock server's http scheme is then put in front of the //tape.test link.
        val robot = "<script>document.getElementById('robotlink').innerHTML = '//tape.test/get_video?id=1' + ('xyz&token=t').substring(2).substring(1);</script>"
        val cases = listOf(
            Triple("https://filelions.site", """<script type="text/javascript">p({file:"https://cdn.test/a.m3u8?t=1",x:1})</script>""", "https://cdn.test/a.m3u8?t=1"),
            Triple("https://hqq.ac", """["https://cdn.test/h/p.jpg","https://cdn.test/h/master.m3u8"]""", "https://cdn.test/h/master.m3u8"),
            Triple("https://swhoi.com", """src: ["https://cdn.test/s/a.mp4",'https://cdn.test/s/master.m3u8?x=1']""", "https://cdn.test/s/master.m3u8"),
            Triple("https://streamtape.com", robot, "http://tape.test/get_video?id=1&token=t"),
            Triple("https://shavetape.cash", robot, "http://tape.test/get_video?id=1&token=t"),
            Triple("https://embedwish.com", """sources:[{file:'https://cdn.test/w.m3u8?a=b'}]""", "https://cdn.test/w.m3u8?a=b")
        )
        for ((index, case) in cases.withIndex()) {
            val (host, page, stream) = case
            pages["/e/$index"] = page
            // The host's mainUrl is carried in the query, so the local URL contains it and that
            // host's extractor is chosen for the served page.
            val player = startedPlayer(play(webVideo(server.url("/e/$index").toString() + "?from=$host")))
            // The host is the failure message, so a failure names its case.
            assertEquals(host, stream, player.getStringExtra("videoUrl"))
        }
    }

    @Test
    fun okRuHandsOnTheSignedRequestItsWebViewSees() {
        val activity = play(webVideo("https://ok.ru/videoembed/1"))
        idleUntil { RecordingShadowWebView.clients.isNotEmpty() }
        // The &amp; in the intercepted URL reaches the player as a plain &.
        RecordingShadowWebView.clients.single().shouldInterceptRequest(WebView(activity), request("https://vd.test/v.mp4?expires=1&amp;sig=2"))
        val player = startedPlayer(activity)
        assertEquals("https://vd.test/v.mp4?expires=1&sig=2", player.getStringExtra("videoUrl"))
        // The embed link itself is forwarded as the Referer.
        assertEquals("https://ok.ru/videoembed/1", headers(player)["Referer"])
        // A page that never makes the signed request falls back to the hidden WebView after 30 s.
        val silent = play(webVideo("https://ok.ru/videoembed/2"))
        idleUntil { RecordingShadowWebView.clients.isNotEmpty() }
        // Moving the looper clock 30 seconds forward runs the fallback without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // There the request that only OkRu's search term names is caught as well.
        val hidden = hiddenWebView(silent)
        shadowOf(hidden).webViewClient.shouldInterceptRequest(hidden, request("https://vd.test/?expires=3&sig=4"))
        assertEquals("https://vd.test/?expires=3&sig=4", startedPlayer(silent).getStringExtra("videoUrl"))
    }

    @Test
    fun withoutALinkTheHiddenWebViewHandsOnTheFirstMediaRequest() {
        pages["/none"] = "<html>no stream here</html>"
        // The local page gives its matching extractor nothing to find, and the second link's host
        // has no working link either, so both end in the hidden WebView.
        for (url in listOf(server.url("/none").toString() + "?h=https://hqq.ac", "https://filemoon.sx/e/1")) {
            val activity = play(webVideo(url))
            val webView = hiddenWebView(activity)
            // The hidden WebView loads the original link, query included.
            assertEquals(url, shadowOf(webView).lastLoadedUrl)
            val client = shadowOf(webView).webViewClient
            client.shouldInterceptRequest(webView, request("https://cdn.test/page.js"))
            // A script request is not media, so nothing starts yet.
            assertNull(shadowOf(activity).peekNextStartedActivity())
            client.shouldInterceptRequest(webView, request("https://cdn.test/v.mkv"))
            client.shouldInterceptRequest(webView, request("https://cdn.test/w.m3u8"))
            val player = startedPlayer(activity)
            // The first media request wins: the .mkv is forwarded, and the empty queue below shows
            // that the later .m3u8 starts nothing.
            assertEquals("https://cdn.test/v.mkv", player.getStringExtra("videoUrl"))
            // The page link is sent as the Referer.
            assertEquals(url, headers(player)["Referer"])
            assertNull(shadowOf(activity).nextStartedActivity)
        }
        // Leaving before any media request destroys the hidden page.
        val controller = Robolectric.buildActivity(PlayActivity::class.java, webVideo(server.url("/none").toString())).setup()
        val webView = hiddenWebView(controller.get())
        // Taking the activity through pause, stop and destroy before any media request must
        // destroy the hidden WebView.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }

    /**
     * A plain subresource GET with no headers, built for the clients' interception checks.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
