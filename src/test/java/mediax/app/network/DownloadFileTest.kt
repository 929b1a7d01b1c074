/*
 * Tests downloadFile against a MockWebServer that each test instance starts and stop shuts down.
 * The returned flow emits a single Result: Success once the body is in the file, or Error naming
 * the link and status. It sends no request until collected.
 */
package mediax.app.network

import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadFileTest {
    private val server = MockWebServer().apply { start() }
    private val file = File.createTempFile("download", ".bin")

    @After
    fun stop() = server.shutdown()

    @Test
    fun successWritesTheBody() = runBlocking {
        server.enqueue(MockResponse().setBody("media bytes"))
        // toList collects the flow, which makes the request.
        assertEquals(listOf(Result.Success), downloadFile(file, server.url("/v.mp4").toString()).toList())
        assertEquals("media bytes", file.readText())
    }

    @Test
    fun notFoundGivesTheLinkAndStatus() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(404))
        val url = server.url("/missing.mp4").toString()
        val result = downloadFile(file, url).toList().single() as Result.Error
        // The message joins the link and the HTTP status, e.g. "… - 404 Client Error".
        assertEquals("$url - 404 Client Error", result.message)
    }

    @Test
    fun nothingIsRequestedUntilCollected() = runBlocking {
        downloadFile(file, server.url("/v.mp4").toString())
        // Building the flow without collecting it sends nothing.
        assertEquals(0, server.requestCount)
    }
}
