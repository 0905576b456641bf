/*
 * Reads and writes lists of ClipInfo in a byte buffer as a count-prefixed run of element
 * encodings, and sizes that encoding before writing.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeClipInfo: FfiConverterRustBuffer<List<ClipInfo>> {
    override fun read(buf: ByteBuffer): List<ClipInfo> {
        val len = buf.getInt()
        return List<ClipInfo>(len) {
            FfiConverterTypeClipInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<ClipInfo>): ULong {
        val sizeForLength = 4uL
        // Each ClipInfo's size comes from its own converter, so elements of different sizes are
        // added up one by one instead of multiplying one size by the count.
        val sizeForItems = value.map { FfiConverterTypeClipInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ClipInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeClipInfo.write(it, buf)
        }
    }
}
