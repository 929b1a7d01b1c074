package mediax.app.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

/**
 * A non-2xx status throws ResponseException, since expectSuccess is on by default.
 */
fun createHttpClient(): HttpClient = HttpClient(OkHttp)
