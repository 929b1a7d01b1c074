/*
 * Turns a license string into a hex key ID and ClearKey license JSON bytes. A "key:kid" pair is
 * built into a license locally, text starting with "{" is parsed as inline JSON, and any other
 * string is fetched over HTTP. A failed status or any exception gives a null key ID and an empty
 * array.
 */
package mediax.app

import com.google.gson.Gson

import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import io.ktor.http.isSuccess

import mediax.app.database.entities.ClearKeyLicense
import mediax.app.network.createHttpClient

internal suspend fun PlayerActivity.fetchClearKey(licenseKey: String): Pair<String?, ByteArray> {

    return try {
        // A "key:kid" pair is turned into a ClearKey license locally instead of being fetched
        if (licenseKey.contains(":") && !licenseKey.startsWith("http") && !licenseKey.startsWith("{")) {
            // Only the first two colon-separated parts are used, and any further parts are
            // ignored.
            val (rawKey, rawKid) = licenseKey.split(":")
            val k = sanitizeBase64(rawKey)
            val kid = sanitizeBase64(rawKid)
            val licenseStatic = """
            {
                "keys": [
                    {
                        "kty": "oct",
                        "k": "$k",
                        "kid": "$kid"
                    }
                ],
                "type": "temporary"
            }
            """.trimIndent()
            // The key ID comes from the sanitized base64 kid, which is the same value written into
            // the JSON.
            val kidHex = base64ToHex(kid)
            val licenseByte = licenseStatic.toByteArray()
            return Pair(kidHex, licenseByte)
        }

        // An inline ClearKey JSON license is read as it is; anything else is fetched.
        val jsonResponse = if (licenseKey.startsWith("{")) licenseKey else {
            val client = createHttpClient()

            val response = client.get<HttpResponse>(licenseKey)
            // A non-success status returns early without reading the body.
            if (!response.status.isSuccess()) return Pair(null, ByteArray(0))

            response.readText()
        }
        val clearKey = Gson().fromJson(jsonResponse, ClearKeyLicense::class.java)
        // Only the first key's kid is used, so the key ID is null when the list is empty.
        val rawKid = clearKey.keys.firstOrNull()?.kid
        val kid = rawKid?.let { base64ToHex(sanitizeBase64(it)) }
        // The bytes are the original JSON text, not a re-serialized copy of the parsed license.
        val licenseByte = jsonResponse.toByteArray()

        return Pair(kid, licenseByte)
    } catch (e: Exception) {
        Pair(null, ByteArray(0))
    }
}
