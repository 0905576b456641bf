/*
 * Reads and writes a list of DecodedFrame as a four-byte element count followed by each frame's
 * encoding, with FfiConverterTypeDecodedFrame handling every element.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterSequenceTypeDecodedFrame : FfiConverterRustBuffer<List<DecodedFrame>> {
    override fun read(buf: ByteBuffer): List<DecodedFrame> {
        val len = buf.getInt()
        return List<DecodedFrame>(len) {
            FfiConverterTypeDecodedFrame.read(buf)
        }
    }

    override fun allocationSize(value: List<DecodedFrame>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeDecodedFrame.allocationSize(it) }.sum()
        // For example, two frames of 12 bytes each need 4 + 24 = 28 bytes, and an empty list needs
        // just 4.
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DecodedFrame>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeDecodedFrame.write(it, buf)
        }
    }
}
