/*
 * Encodes lists of NewMedia as a 4-byte Int element count followed by each element, each handled
 * by FfiConverterTypeNewMedia; read, write and allocationSize must all agree on this layout.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeNewMedia: FfiConverterRustBuffer<List<NewMedia>> {
    override fun read(buf: ByteBuffer): List<NewMedia> {
        val len = buf.getInt()
        return List<NewMedia>(len) {
            FfiConverterTypeNewMedia.read(buf)
        }
    }

    override fun allocationSize(value: List<NewMedia>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeNewMedia.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<NewMedia>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeNewMedia.write(it, buf)
        }
    }
}
