/*
 * Encodes a CaptionLine as clipId followed by text, each stored as a length-prefixed UTF-8 string.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterTypeCaptionLine: FfiConverterRustBuffer<CaptionLine> {
    override fun read(buf: ByteBuffer): CaptionLine {
        return CaptionLine(
            clipId = FfiConverterString.read(buf),
            text = FfiConverterString.read(buf),
        )
    }

    /**
     * For clipId "c1" and text "Hi", this reserves (4 + 6) + (4 + 6) = 20 bytes, and write then
     * uses 12.
     */
    override fun allocationSize(value: CaptionLine) = (
            FfiConverterString.allocationSize(value.clipId) +
            FfiConverterString.allocationSize(value.text)
    )

    override fun write(value: CaptionLine, buf: ByteBuffer) {
            FfiConverterString.write(value.clipId, buf)
            FfiConverterString.write(value.text, buf)
    }
}
