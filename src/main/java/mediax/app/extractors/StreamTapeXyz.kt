/*
 * Same StreamTape extraction, with mainUrl overridden to this domain.
 */
package mediax.app.extractors

class StreamTapeXyz : StreamTape() {
    override var mainUrl: String = "https://streamtape.xyz"
}
