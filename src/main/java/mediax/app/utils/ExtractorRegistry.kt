/*
 * Keeps one instance of each extractor in a fixed list. The order decides which host wins when a
 * link contains more than one mainUrl.
 */
package mediax.app.utils

import mediax.app.extractors.FileLionsExtractor
import mediax.app.extractors.FilemoonExtractor
import mediax.app.extractors.HqqExtractor
import mediax.app.extractors.OkRuExtractor
import mediax.app.extractors.ShaveTape
import mediax.app.extractors.StreamTape
import mediax.app.extractors.StreamTapeNet
import mediax.app.extractors.StreamTapeXyz
import mediax.app.extractors.StreamWishExtractor
import mediax.app.extractors.SwhoiExtractor

/**
 * Being an object, the list and its extractor instances are created once, on first access, and
 * every lookup shares them.
 */
object ExtractorRegistry {
    /**
     * Searched in order with videoUrl.contains(mainUrl). StreamWish's mainUrl is "", which every
     * link contains, so it comes last.
     */
    val extractors: List<ExtractorApi> = listOf(
        FileLionsExtractor(),
        HqqExtractor(),
        SwhoiExtractor(),
        OkRuExtractor(),
        FilemoonExtractor(),
        StreamTape(),
        ShaveTape(),
        StreamTapeNet(),
        StreamTapeXyz(),
        StreamWishExtractor()
    )
}
