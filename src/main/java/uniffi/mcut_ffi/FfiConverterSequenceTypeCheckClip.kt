/*
 * Converts lists of CheckClip to and from a byte buffer, putting the count before the elements so
 * read knows how many clips to decode.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeCheckClip: FfiConverterRustBuffer<List<CheckClip>> {
    override fun read(buf: ByteBuffer): List<CheckClip> {
        val len = buf.getInt()
        return List<CheckClip>(len) {
            FfiConverterTypeCheckClip.read(buf)
        }
    }

    override fun allocationSize(value: List<CheckClip>): ULong {
        val sizeForLength = 4uL
        val sizeForItems = value.map { FfiConverterTypeCheckClip.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<CheckClip>, buf: ByteBuffer) {
        buf.putInt(value.size)
        // Clips are written in list order, and read decodes them in that same order, so the list
        // comes back with its order intact.
        value.forEach {
            FfiConverterTypeCheckClip.write(it, buf)
        }
    }
}
