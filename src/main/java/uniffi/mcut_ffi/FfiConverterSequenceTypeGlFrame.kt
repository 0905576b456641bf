/*
 * Encodes a list of GlFrame as a four-byte count followed by each frame, with
 * FfiConverterTypeGlFrame handling one element at a time.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterSequenceTypeGlFrame : FfiConverterRustBuffer<List<GlFrame>> {
    override fun read(buf: ByteBuffer): List<GlFrame> {
        val len = buf.getInt()
        // Elements are read one after another, and each call moves buf's position past one
        // GlFrame.
        return List<GlFrame>(len) {
            FfiConverterTypeGlFrame.read(buf)
        }
    }

    override fun allocationSize(value: List<GlFrame>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeGlFrame.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<GlFrame>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeGlFrame.write(it, buf)
        }
    }
}
