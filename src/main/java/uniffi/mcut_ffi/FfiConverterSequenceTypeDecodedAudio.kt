/*
 * Serializes a list of DecodedAudio as a four-byte count followed by each element in order,
 * handing every element to FfiConverterTypeDecodedAudio, so read, write and allocationSize must
 * keep that layout in step.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterSequenceTypeDecodedAudio : FfiConverterRustBuffer<List<DecodedAudio>> {
    override fun read(buf: ByteBuffer): List<DecodedAudio> {
        val len = buf.getInt()
        // A negative count makes the List constructor throw IllegalArgumentException.
        return List<DecodedAudio>(len) {
            FfiConverterTypeDecodedAudio.read(buf)
        }
    }

    override fun allocationSize(value: List<DecodedAudio>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeDecodedAudio.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DecodedAudio>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeDecodedAudio.write(it, buf)
        }
    }
}
