/*
 * Serializes and deserializes lists of CaptionLine as a 4-byte count followed by each line encoded
 * by FfiConverterTypeCaptionLine.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeCaptionLine: FfiConverterRustBuffer<List<CaptionLine>> {
    override fun read(buf: ByteBuffer): List<CaptionLine> {
        val len = buf.getInt()
        return List<CaptionLine>(len) {
            FfiConverterTypeCaptionLine.read(buf)
        }
    }

    override fun allocationSize(value: List<CaptionLine>): ULong {
        // These 4 bytes match the Int that write stores with putInt, so an empty list needs
        // exactly 4 bytes.
        val sizeForLength = 4uL
        val sizeForItems = value.map { FfiConverterTypeCaptionLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<CaptionLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeCaptionLine.write(it, buf)
        }
    }
}
