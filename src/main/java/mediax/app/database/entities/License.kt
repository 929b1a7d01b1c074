/*
 * Holds an item's license: a required scheme plus optional URL or JSON.
 */
package mediax.app.database.entities

import java.io.Serializable

data class License(
    var scheme: String,
    var url: String? = null,
    var json: String? = null
) : Serializable
