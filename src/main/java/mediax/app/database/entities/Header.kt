package mediax.app.database.entities

import java.io.Serializable

/**
 * One HTTP request header; Gson writes it as {"key":..,"value":..}.
 */
data class Header(
    val key: String,
    val value: String
) : Serializable
