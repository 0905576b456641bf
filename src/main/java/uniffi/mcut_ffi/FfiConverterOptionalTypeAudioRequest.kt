/*
 * Wraps FfiConverterTypeAudioRequest so that null can cross the buffer. A leading byte of 0 marks
 * absence, and a 1 marks that an encoded AudioRequest follows immediately.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeAudioRequest: FfiConverterRustBuffer<uniffi.mcut_ffi.AudioRequest?> {
    override fun read(buf: ByteBuffer): uniffi.mcut_ffi.AudioRequest? {
        // Only a tag of exactly 0 yields null, and every other byte value leads into the inner
        // read.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeAudioRequest.read(buf)
    }

    override fun allocationSize(value: uniffi.mcut_ffi.AudioRequest?) =
        1UL + (value?.let { FfiConverterTypeAudioRequest.allocationSize(it) } ?: 0UL)

    override fun write(value: uniffi.mcut_ffi.AudioRequest?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeAudioRequest.write(value, buf)
        }
    }
}
