/*
 * Reuses StreamTape's extraction unchanged, with mainUrl pointed at another domain.
 */
package mediax.app.extractors

class ShaveTape : StreamTape() {
    override var mainUrl = "https://shavetape.cash"
}
