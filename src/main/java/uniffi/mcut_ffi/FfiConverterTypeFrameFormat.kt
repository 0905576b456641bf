/*
 * Converts a FrameFormat enum to and from a 4-byte integer equal to its declaration position plus
 * one. For example, the first constant is written as 1, so reordering the enum's constants changes
 * the encoding.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeFrameFormat: FfiConverterRustBuffer<FrameFormat> {
    // Variants are encoded as 1-based indices.
    override fun read(buf: ByteBuffer) = try {
        // A tag of 0 gives index -1 and is rejected just like a tag past the last constant.
        FrameFormat.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FrameFormat) = 4UL

    override fun write(value: FrameFormat, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
