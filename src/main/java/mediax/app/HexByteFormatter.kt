/*
 * Formats one byte as two lowercase hex digits, for use as a transform function.
 */
package mediax.app

internal object HexByteFormatter : (Byte) -> CharSequence {
    /**
     * Negative bytes format unsigned, so -1 gives "ff".
     */
    override fun invoke(b: Byte): CharSequence = String.format("%02x", b)
}
