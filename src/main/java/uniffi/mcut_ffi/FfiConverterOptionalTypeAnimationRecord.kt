/*
 * Serializes an AnimationRecord that may be absent as a presence byte, then the record through
 * FfiConverterTypeAnimationRecord only when present. read expects the buffer positioned on that
 * tag byte.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeAnimationRecord: FfiConverterRustBuffer<uniffi.mcut_ffi.AnimationRecord?> {
    override fun read(buf: ByteBuffer): uniffi.mcut_ffi.AnimationRecord? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeAnimationRecord.read(buf)
    }

    /**
     * If the inner converter reports 40 bytes, the total is 41; null reserves just the 1 tag byte.
     */
    override fun allocationSize(value: uniffi.mcut_ffi.AnimationRecord?) =
        1UL + (value?.let { FfiConverterTypeAnimationRecord.allocationSize(it) } ?: 0UL)

    override fun write(value: uniffi.mcut_ffi.AnimationRecord?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeAnimationRecord.write(value, buf)
        }
    }
}
