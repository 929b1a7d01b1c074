package mediax.app.network

import android.util.Log

import io.ktor.client.features.ResponseException
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.copyTo

import java.io.File

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/**
 * Cold flow: nothing is requested until collected, and each collection starts a fresh download.
 * Emits exactly one Result, Success or Error, unless emitting the error itself throws or the
 * collector is cancelled, which cancels the flow.
 */
suspend fun downloadFile(file: File, url: String): Flow<Result> = flow {
    try {
        Log.d("ContentValues", "Starting file download from URL: $url") // Debugging log
        val client = createHttpClient()
        val httpResponse = client.get<HttpResponse>(url)
        Log.d("ContentValues", "Received response with status: ${httpResponse.status}") // Debugging log

        if (httpResponse.status.isSuccess()) {
            Log.d("Result", "Writing content to file...") // Debugging log
            val readChannel: ByteReadChannel = httpResponse.content
            // Streams the body straight into the file, which is whole and closed before Success; a
            // failure here is caught below as a Throwable, so a partial file may be left behind.
            file.outputStream().use { readChannel.copyTo(it) }
            emit(Result.Success)
            Log.d("Result", "File written successfully!") // Debugging log
        } else {
            emitError("Download error. Response wasn't successful.")
            Log.e("Result", "Download error. Response wasn't successful.") // Debugging log
        }
    } catch (t: TimeoutCancellationException) {
        emitError("Connection timed out $t")
        Log.e("Result", "Connection timed out", t) // Debugging log
    } catch (e: CancellationException) {
        throw e
    } catch (e: ResponseException) {
        emitError("$url - ${e.response.status}")
        Log.e("Result", "Response exception for URL $url", e) // Debugging log
    } catch (t: Throwable) {
        emitError("Failed to connect ${t.message}")
        Log.e("Result", "Throwable caught", t) // Debugging log
    }
}

/**
 * Swallows exceptions from emit so a failing collector does not escape through the catch blocks
 * above.
 */
private suspend fun FlowCollector<Result>.emitError(message: String) {
    try {
        emit(Result.Error(message))
    } catch (e: Exception) {
        Log.e("ContentValues", "Error emitting Result.Error", e) // Debugging log
    }
}

/**
 * The outcome of one download.
 */
sealed class Result {
    object Success : Result()
    data class Error(val message: String) : Result()
}
