/*
 * Encodes an optional MotionRecord as a presence byte followed, when present, by
 * FfiConverterTypeMotionRecord's bytes. allocationSize counts the same tag so that write fits the
 * reserved space.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeMotionRecord: FfiConverterRustBuffer<uniffi.mcut_ffi.MotionRecord?> {
    override fun read(buf: ByteBuffer): uniffi.mcut_ffi.MotionRecord? {
        // Any non-zero tag is read as present, though write only ever produces 0 or 1.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeMotionRecord.read(buf)
    }

    override fun allocationSize(value: uniffi.mcut_ffi.MotionRecord?) =
        1UL + (value?.let { FfiConverterTypeMotionRecord.allocationSize(it) } ?: 0UL)

    override fun write(value: uniffi.mcut_ffi.MotionRecord?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeMotionRecord.write(value, buf)
        }
    }
}
