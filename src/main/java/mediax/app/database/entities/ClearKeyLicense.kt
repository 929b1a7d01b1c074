package mediax.app.database.entities

/**
 * A ClearKey JSON license response: {"keys":[{"kty":"oct","k":..,"kid":..}],"type":..}.
 */
data class ClearKeyLicense(
    val keys: List<Key>
) {
    data class Key(val kid: String)
}
