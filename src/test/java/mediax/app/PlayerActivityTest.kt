/*
 * Drives PlayerActivity under Robolectric against a local MockWebServer that answers from the
 * fixed files table and records every request in seen. Each test opens the activity through start,
 * which adds the link, title and header extras and keeps the controller so tearDown can pause,
 * stop and destroy it before the server shuts down. Tests then pass conditions to idleUntil on
 * player state, views or request counts, and inspect the ExoPlayer taken from the PlayerView. The
 * hold latch and licensesServed let a test keep the license response back, to show the screen
 * comes up before the license arrives.
 */
package mediax.app

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector.SelectionOverride
import androidx.media3.extractor.mp4.PsshAtomUtil
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM
import androidx.media3.ui.PlayerView
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import java.io.IOException
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    /**
     * Bound to the loopback address on a free port in setUp; url builds every link from its port,
     * so links only work after setUp has run.
     */
    private val server = MockWebServer()
    /**
     * A thread-safe list, because dispatch appends on the server's threads while the test thread
     * reads it; it is never cleared, so it gathers the requests of every activity a test opens.
     */
    private val seen = CopyOnWriteArrayList<RecordedRequest>()
    /**
     * Every controller a test builds, through start or directly, so tearDown can wind all of them
     * down.
     */
    private val controllers = mutableListOf<ActivityController<PlayerActivity>>()
    /**
     * Sent as the headersJson extra by start; the first test checks that every request carried
     * X-Test with value abc.
     */
    private val headersJson = """[{"key":"X-Test","value":"abc"}]"""
    /** While set, the license server holds "/license" until it is counted down. */
    private var hold: CountDownLatch? = null
    @Volatile private var licensesServed = 0

    /**
     * A static one-hour presentation whose SegmentTemplate builds segment paths from the
     * representation id and number, e.g. v1/i.mp4 and v1/3.m4s; the ${'$'} escapes keep the dollar
     * signs literal in the Kotlin string.
     */
    private val mpdHead = """<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" minBufferTime="PT2S"
        mediaPresentationDuration="PT1H" profiles="urn:mpeg:dash:profile:isoff-live:2011"><Period>
        <SegmentTemplate timescale="1" duration="4" initialization="${'$'}RepresentationID${'$'}/i.mp4" media="${'$'}RepresentationID${'$'}/${'$'}Number${'$'}.m4s"/>"""
    /**
     * cp goes into the video set and both audio sets but not the text set, so with
     * ContentProtection every representation except t1 is protected. The two video sizes and the
     * two audio languages are what the track dialogs list.
     */
    private fun mpd(cp: String) = """$mpdHead
        <AdaptationSet mimeType="video/mp4">$cp
          <Representation id="v1" bandwidth="400000" codecs="avc1.42c01e" width="640" height="360"/>
          <Representation id="v2" bandwidth="900000" codecs="avc1.42c01f" width="1280" height="720"/></AdaptationSet>
        <AdaptationSet mimeType="audio/mp4" lang="en">$cp<Representation id="a1" bandwidth="64000" codecs="mp4a.40.2" audioSamplingRate="44100"/></AdaptationSet>
        <AdaptationSet mimeType="audio/mp4" lang="es">$cp<Representation id="a2" bandwidth="64000" codecs="mp4a.40.2" audioSamplingRate="44100"/></AdaptationSet>
        <AdaptationSet mimeType="text/vtt" lang="fr"><Representation id="t1" bandwidth="1000"/></AdaptationSet>
        </Period></MPD>"""

    /**
     * Bodies served by the dispatcher, keyed on the encoded path; any other path, including
     * segments, /gone.mpd, /widevine and /no-license, gets 404. The license holds two keys with
     * kidA first, so a test can tell which kid was taken.
     */
    private val files = mapOf(
        "/v.mpd" to mpd(""),
        "/drm.mpd" to mpd("""<ContentProtection schemeIdUri="urn:mpeg:dash:mp4protection:2011" value="cenc"/>"""),
        "/master.m3u8" to "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.42c01e,mp4a.40.2\"\nmedia.m3u8\n",
        "/media.m3u8" to "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\nseg0.ts\n#EXT-X-ENDLIST\n",
        "/license" to """{"keys":[{"kty":"oct","k":"${b64(ByteArray(16))}","kid":"${b64(kidA)}"},
            {"kty":"oct","k":"${b64(ByteArray(16))}","kid":"${b64(ByteArray(16) { 9 })}"}],"type":"temporary"}""",
    ).mapValues { it.value.toByteArray() } + ("/a.wav" to wav())

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                seen += request
                // Only /license waits, up to five seconds, on hold and is then counted; with hold
                // null it is served at once and not counted.
                if (request.path == "/license") hold?.await(5, TimeUnit.SECONDS)?.also { licensesServed++ }
                // The lookup uses encodedPath, so a query string does not change which body is
                // served.
                val body = files[request.requestUrl!!.encodedPath] ?: return MockResponse().setResponseCode(404)
                return MockResponse().setBody(Buffer().write(body))
            }
        }
        // Port 0 lets the system choose a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() {
        // runCatching keeps one failing teardown, e.g. of an activity its test already finished,
        // from skipping the other controllers or the server shutdown.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        server.shutdown()
    }

    private fun url(path: String) = "http://127.0.0.1:${server.port}$path"

    /**
     * Each activity gets the title "Title " plus its path and the shared headers; extra values are
     * put as Boolean or String, so any other value type fails the cast.
     */
    private fun start(path: String, vararg extras: Pair<String, Any>): PlayerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("videoUrl", url(path)).putExtra("videoTitle", "Title $path").putExtra("headersJson", headersJson)
        extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().also { controllers += it }.get()
    }

    /** Each live ExoPlayer has one playback thread until it is released. */
    private fun playbackThreads() = Thread.getAllStackTraces().keys.filter { it.name == "ExoPlayer:Playback" && it.isAlive }

    /**
     * Null until the PlayerView has a player; the cast assumes that player is an ExoPlayer.
     */
    private val PlayerActivity.player get() = findViewById<PlayerView>(R.id.playerView).player as ExoPlayer?
    private fun PlayerActivity.click(id: Int) = findViewById<View>(id).performClick()
    /** READY was reached (a short WAV may already have ENDED by the next check, hence the listener). */
    private fun PlayerActivity.ready() {
        val states = CopyOnWriteArrayList<Int>()
        player!!.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) { states += state }
        })
        idleUntil { player!!.playbackState == Player.STATE_READY || Player.STATE_READY in states }
    }

    @Test
    fun hlsDashAndProgressiveLinksReachReadyWithTheHeadersAndTitle() {
        // Threads that were already alive, so only this test's players are counted at the end.
        val threads = playbackThreads()
        for (path in listOf("/master.m3u8", "/v.mpd", "/a.wav")) {
            // An HLS link takes the non-DRM path even with a license URL, so no license is fetched.
            val activity = start(path, "licenseUrl" to (if (path.endsWith(".m3u8")) url("/license") else ""))
            activity.ready()
            assertEquals("Title $path", activity.findViewById<TextView>(R.id.textViewTitle).text.toString())
        }
        // Every manifest, the HLS media playlist and the WAV were requested at least once.
        assertTrue(listOf("/master.m3u8", "/media.m3u8", "/v.mpd", "/a.wav").all { p -> seen.any { it.path == p } })
        assertTrue(seen.all { it.getHeader("X-Test") == "abc" }) // and so no "/license" request either
        // The player that initializeExoplayer builds first is released when the playing one replaces it.
        idleUntil { (playbackThreads() - threads).size == 3 }
    }

    @Test
    fun plainContentIsWrappedInAdsOnceAndOnlyWithAnAdUnitId() {
        // Each round pairs an ad unit id with the number of ad load errors expected: one with an
        // id, none with an empty id.
        for ((adUnitId, adRequests) in listOf("instream_ad_unit_id" to 1, "" to 0)) {
            // The defaults go into one shared Remote Config instance, so the second round
            // overwrites the key with an empty string.
            Firebase.remoteConfig.setDefaultsAsync(mapOf("instream_ad_unit_id" to adUnitId))
            val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra("videoUrl", url("/v.mpd"))
            // Stopping after start lets the listener attach before the main looper runs and the ad
            // request is made.
            val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).create().start().also { controllers += it }
            // No ad server answers here, so each ad request, made once the main looper runs, ends in one ad load error.
            val adErrors = CopyOnWriteArrayList<Int>()
            controller.get().player!!.addAnalyticsListener(object : AnalyticsListener {
                override fun onLoadError(time: AnalyticsListener.EventTime, info: LoadEventInfo, data: MediaLoadData, error: IOException, canceled: Boolean) {
                    // Only ad-type load errors count; content errors, such as 404s for segments,
                    // are ignored.
                    if (data.dataType == C.DATA_TYPE_AD) adErrors += 1
                }
            })
            controller.resume().visible().get().ready()
            // The ad unit id serves as the failure message, naming the round that failed.
            assertEquals(adUnitId, adRequests, adErrors.size)
        }
    }

    @Test
    fun missingTitleFallsBackAndFailingLinkShowsTheErrorPanel() {
        // No title extra, and a path the server answers with 404.
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra("videoUrl", url("/gone.mpd"))
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().also { controllers += it }.get()
        // With no title extra the title view shows the app's fallback text.
        assertEquals("MediaX", activity.findViewById<TextView>(R.id.textViewTitle).text.toString())
        idleUntil { activity.findViewById<View>(R.id.containerPlayerError).visibility == View.VISIBLE }
        assertTrue(activity.player!!.playerError != null)
    }

    /** Without decoders no track is selected, so no DRM session opens: the manifest loads and no DRM error follows. */
    private fun assertClearKeyManifest(activity: PlayerActivity, kid: ByteArray) {
        // The safe call allows for the player not being set yet.
        idleUntil { activity.player?.currentManifest != null }
        // The DRM player keeps initializeTrackSelector's SD cap.
        assertEquals(1279, (activity.player!!.trackSelector as DefaultTrackSelector).parameters.maxVideoWidth)
        val sets = (activity.player!!.currentManifest as DashManifest).getPeriod(0).adaptationSets
        // The 16-byte kid is read as two big-endian longs, ByteBuffer's default order, giving the
        // UUID form that PsshAtomUtil returns; kidA becomes 00010203-0405-0607-0809-0a0b0c0d0e0f.
        val expected = ByteBuffer.wrap(kid).let { UUID(it.long, it.long) }
        for (set in sets) for (rep in set.representations) {
            val drm = rep.format.drmInitData
            // The text set has no ContentProtection, so it must carry no DRM data; every other
            // representation must carry exactly one ClearKey entry whose PSSH lists only the
            // expected kid.
            if (set.type == C.TRACK_TYPE_TEXT) { assertNull(drm); continue }
            val clearKey = (0 until drm!!.schemeDataCount).map { drm.get(it) }.single { it.uuid == C.CLEARKEY_UUID }
            assertArrayEquals(arrayOf(expected), PsshAtomUtil.parsePsshAtom(clearKey.data!!)!!.keyIds)
        }
    }

    @Test
    fun clearKeyFromKeyKidPairPutsTheKidIntoTheManifest() {
        // Base64url with '-' and '_' and no padding, as sanitizeBase64 accepts.
        val kid = byteArrayOf(0xfb.toByte(), 0xff.toByte(), 0xbf.toByte()) + ByteArray(13) { (it + 3).toByte() }
        // The bytes fb ff bf encode to "-_-_" in URL-safe Base64, so both '-' and '_' appear; 16
        // bytes give 22 characters without padding.
        val urlB64 = { b: ByteArray -> Base64.getUrlEncoder().withoutPadding().encodeToString(b) }
        assertTrue(urlB64(kid).startsWith("-_-_"))
        val threads = playbackThreads()
        // licenseUrl carries key:kid, both URL-safe Base64, the key being sixteen bytes of 7.
        val activity = start("/drm.mpd", "drmScheme" to "clearkey", "licenseUrl" to "${urlB64(ByteArray(16) { 7 })}:${urlB64(kid)}")
        assertClearKeyManifest(activity, kid)
        // Exactly one new live playback thread remains for this activity.
        idleUntil { (playbackThreads() - threads).size == 1 }
    }

    @Test
    fun clearKeyFromLicenseServerOrInlineJsonUsesItsFirstKid() {
        // One round gives the license URL, the other the same JSON inline; kidA comes first in
        // both.
        for (license in listOf(url("/license"), String(files.getValue("/license")))) {
            // A fresh latch per round holds /license back; the inline round makes no license
            // request, so its latch is never waited on.
            hold = CountDownLatch(1)
            licensesServed = 0
            val activity = start("/drm.mpd", "drmScheme" to "clearkey", "licenseUrl" to license)
            // The license is fetched off the main thread, so the screen is up before it arrives.
            assertEquals(0, licensesServed)
            // Releases the held license response so the manifest check can go on.
            hold!!.countDown()
            assertClearKeyManifest(activity, kidA)
        }
    }

    @Test
    fun widevineLinkReachesReadyWithoutTheClearKeyFetch() {
        // /widevine is not in files, so a request for it would get 404 and show up in seen.
        val activity = start("/drm.mpd", "drmScheme" to "widevine", "licenseUrl" to url("/widevine"))
        activity.ready()
        // The error panel stays hidden, so no player error was raised.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.containerPlayerError).visibility)
        // No decoders, so no license exchange follows; the ClearKey GET never asked for it either.
        assertTrue(seen.any { it.path == "/drm.mpd" } && seen.none { it.path == "/widevine" })
    }

    @Test
    fun licenseServerErrorShowsSourceError() {
        // /no-license is not in files, so the license fetch gets 404.
        val activity = start("/drm.mpd", "drmScheme" to "clearkey", "licenseUrl" to url("/no-license"))
        idleUntil { activity.findViewById<View>(R.id.containerPlayerError).visibility == View.VISIBLE }
        assertEquals("Source Error\nUnable to play this video.", activity.findViewById<TextView>(R.id.textViewError).text.toString())
    }

    @Test
    fun playPauseAndAspectRatioButtons() {
        val activity = start("/v.mpd")
        activity.ready()
        val player = activity.player!!
        // Waiting for actual playback makes the first click pause rather than start.
        idleUntil { player.isPlaying }
        activity.click(R.id.exo_play_pause)
        assertFalse(player.playWhenReady)
        activity.click(R.id.exo_play_pause)
        assertTrue(player.playWhenReady)
        val view = activity.findViewById<PlayerView>(R.id.playerView)
        // The mode before and after each of three clicks: FIT, FILL, ZOOM, then back to FIT.
        val modes = listOf(view.resizeMode) + (1..3).map { activity.click(R.id.exo_aspect_ratio); view.resizeMode }
        assertEquals(listOf(RESIZE_MODE_FIT, RESIZE_MODE_FILL, RESIZE_MODE_ZOOM, RESIZE_MODE_FIT), modes)
    }

    @Test
    fun trackDialogsListTheTracksAndApplyTheChosenOverride() {
        val activity = start("/v.mpd")
        activity.ready()
        val selector = activity.player!!.trackSelector as DefaultTrackSelector
        val info = selector.currentMappedTrackInfo!!
        // Index of the first renderer of the given track type.
        val renderer = { type: Int -> (0 until info.rendererCount).first { info.getRendererType(it) == type } }
        // Opens the button's dialog, checks its items, picks index and returns the override now
        // stored for that renderer's track groups, or null if there is none.
        fun choose(button: Int, items: List<String>, index: Int, type: Int): SelectionOverride? {
            activity.click(button)
            val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
            assertEquals(items, dialog.items.map { it.toString() })
            dialog.clickOnItem(index)
            return selector.parameters.getSelectionOverride(renderer(type), info.getTrackGroups(renderer(type)))
        }
        // 720p is track 1 in group 0, the only video set.
        assertEquals(SelectionOverride(0, 1), choose(R.id.btn_video_quality, listOf("360p", "720p"), 1, C.TRACK_TYPE_VIDEO))
        // Each audio language is its own adaptation set, so es is group 1, track 0.
        assertEquals(SelectionOverride(1, 0), choose(R.id.btn_audio_track, listOf("en", "es"), 1, C.TRACK_TYPE_AUDIO))
        // The first item turns subtitles off; the one text language follows it.
        val subtitles = listOf("Desactivar Subtítulos", "fr")
        assertEquals(SelectionOverride(0, 0), choose(R.id.btn_subtitle, subtitles, 1, C.TRACK_TYPE_TEXT))
        assertFalse(selector.parameters.getRendererDisabled(renderer(C.TRACK_TYPE_TEXT)))
        // Picking the off item leaves no override and disables the text renderer.
        assertNull(choose(R.id.btn_subtitle, subtitles, 0, C.TRACK_TYPE_TEXT))
        assertTrue(selector.parameters.getRendererDisabled(renderer(C.TRACK_TYPE_TEXT)))
    }

    @Test
    fun verticalSwipeOnThePlayerChangesVolume() {
        val activity = start("/v.mpd")
        activity.ready()
        val view = activity.findViewById<PlayerView>(R.id.playerView)
        val volumeLayout = activity.findViewById<View>(R.id.volumeLayout)
        val t = SystemClock.uptimeMillis()
        // Every event shares the same times and x; only the action and y change.
        fun touch(action: Int, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, action, 5f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 400f)
        touch(MotionEvent.ACTION_MOVE, 200f) // up: one scroll step louder
        assertEquals(0.51f, activity.player!!.volume, 1e-4f)
        assertEquals(View.VISIBLE, volumeLayout.visibility)
        // The label shows the volume as a whole percentage.
        assertEquals("51%", activity.findViewById<TextView>(R.id.volumePercentage).text.toString())
        touch(MotionEvent.ACTION_MOVE, 300f) // down: one step quieter
        // The 100-pixel move down undoes the 200-pixel move up, so each move counts as one 0.01
        // step whatever its length.
        assertEquals(0.50f, activity.player!!.volume, 1e-4f)
        touch(MotionEvent.ACTION_UP, 300f)
        // Lifting the finger hides the volume overlay.
        assertEquals(View.GONE, volumeLayout.visibility)
    }

    @Test
    fun shareSendsALinkBuiltFromTheOriginalExtrasAndIsHiddenWhenNotShared() {
        // Values with a space, an ampersand and an '=', so the link must encode them to carry them
        // unchanged.
        val original = mapOf(
            "videoUrl" to "https://o.example/a b.mpd", "videoTitle" to "Orig & Title", "drmScheme" to "clearkey",
            "licenseUrl" to "k:id", "headersJson" to """[{"key":"X-Test","value":"a=b"}]""")
        // Each key gets the "original" prefix, e.g. videoUrl becomes originalVideoUrl, while the
        // activity itself plays /v.mpd.
        val activity = start("/v.mpd", *original.map { (k, v) -> "original" + k.replaceFirstChar(Char::uppercase) to v }.toTypedArray())
        activity.click(R.id.exo_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
        val link = Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT))
        // With the query removed, the link is the fixed share address.
        assertEquals("https://share.example/play", link.buildUpon().clearQuery().toString())
        // Decoding the query gives back every original value unchanged.
        assertEquals(original, link.queryParameterNames.associateWith { link.getQueryParameter(it) })
        // The parameters also keep the order of the original extras.
        assertEquals(original.keys.toList(), link.queryParameterNames.toList())
        // A second activity opened with shared set to false hides its share button.
        assertEquals(View.GONE, start("/v.mpd", "shared" to false).findViewById<ImageButton>(R.id.exo_share).visibility)
    }

    @Test
    fun pictureInPictureAndBackButtons() {
        val activity = start("/v.mpd")
        activity.click(R.id.exo_pip)
        // The PiP button puts the activity into picture-in-picture mode at once.
        assertTrue(activity.isInPictureInPictureMode)
        activity.click(R.id.imageButtonBack)
        // Back finishes the activity, which tearDown then still winds down.
        assertTrue(activity.isFinishing)
    }

    private companion object {
        /**
         * Bytes 0 to 15; the first kid in the license JSON.
         */
        val kidA = ByteArray(16) { it.toByte() }
        /**
         * Standard Base64 with padding, the form the license JSON uses.
         */
        fun b64(b: ByteArray): String = Base64.getEncoder().encodeToString(b)
        fun wav(): ByteArray {
            val pcm = 16000 // one second of 8 kHz mono 16-bit silence
            // A 44-byte WAVE header then pcm zero bytes, all little-endian: the RIFF size 36 + pcm
            // counts everything after its first eight bytes, the 16-byte fmt chunk gives format 1
            // (PCM), one channel, 8000 Hz, 16000 bytes per second (8000 × 2), block align 2 and 16
            // bits, and the data chunk holds pcm bytes.
            return ByteBuffer.allocate(44 + pcm).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + pcm)
                .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
                .putShort(2).putShort(16).put("data".toByteArray()).putInt(pcm).array()
        }
    }
}
