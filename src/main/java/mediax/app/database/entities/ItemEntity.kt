/*
 * Describes one playable entry: a required stream URL plus optional metadata, headers, license and
 * playback flags.
 */
package mediax.app.database.entities

import java.io.Serializable

data class ItemEntity(
    val contentType: String? = null,
    val groupTitle: String? = null,
    val headers: List<Header>? = mutableListOf(),
    val license: License? = null,
    val logo: String? = null,
    val title: String = "",
    val url: String,
    var listId: Long? = null,
    var isWebViewStream: Boolean = false, // differentiates the stream type
    var isWebVideo: Boolean = false
): Serializable {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    var id: Long = 0
}
