/*
 * Moves lists of AudioRequest through a byte buffer as a 4-byte count plus each request's
 * encoding, with allocationSize giving the byte total that write needs.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeAudioRequest: FfiConverterRustBuffer<List<AudioRequest>> {
    override fun read(buf: ByteBuffer): List<AudioRequest> {
        val len = buf.getInt()
        return List<AudioRequest>(len) {
            FfiConverterTypeAudioRequest.read(buf)
        }
    }

    override fun allocationSize(value: List<AudioRequest>): ULong {
        val sizeForLength = 4uL
        val sizeForItems = value.map { FfiConverterTypeAudioRequest.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<AudioRequest>, buf: ByteBuffer) {
        // The count must come first because read takes it to know how many requests follow.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeAudioRequest.write(it, buf)
        }
    }
}
