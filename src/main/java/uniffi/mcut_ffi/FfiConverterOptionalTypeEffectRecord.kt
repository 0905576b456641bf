/*
 * Lets an EffectRecord be null on the buffer by writing a tag byte first and then, only for a real
 * record, the bytes from FfiConverterTypeEffectRecord.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeEffectRecord: FfiConverterRustBuffer<uniffi.mcut_ffi.EffectRecord?> {
    override fun read(buf: ByteBuffer): uniffi.mcut_ffi.EffectRecord? {
        // The tag byte is consumed even when the result is null, so the next value starts right
        // after it.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeEffectRecord.read(buf)
    }

    override fun allocationSize(value: uniffi.mcut_ffi.EffectRecord?) =
        1UL + (value?.let { FfiConverterTypeEffectRecord.allocationSize(it) } ?: 0UL)

    override fun write(value: uniffi.mcut_ffi.EffectRecord?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeEffectRecord.write(value, buf)
        }
    }
}
