/*
 * Converts a list of MediaLocation to and from a length-prefixed byte layout: a 4-byte Int count,
 * then each element in list order, with every element delegated to FfiConverterTypeMediaLocation.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeMediaLocation: FfiConverterRustBuffer<List<MediaLocation>> {
    override fun read(buf: ByteBuffer): List<MediaLocation> {
        val len = buf.getInt()
        return List<MediaLocation>(len) {
            FfiConverterTypeMediaLocation.read(buf)
        }
    }

    override fun allocationSize(value: List<MediaLocation>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeMediaLocation.allocationSize(it) }.sum()
        // For example, two elements of 10 and 6 bytes give 4 + 10 + 6 = 20 bytes.
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<MediaLocation>, buf: ByteBuffer) {
        // The count goes first so that read knows how many elements to decode; an empty list
        // writes only a zero count.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeMediaLocation.write(it, buf)
        }
    }
}
