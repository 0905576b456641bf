/*
 * Serializes a LookRecord that may be null: a 0 byte for null, or a 1 byte followed by the
 * encoding from FfiConverterTypeLookRecord.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeLookRecord: FfiConverterRustBuffer<uniffi.mcut_ffi.LookRecord?> {
    override fun read(buf: ByteBuffer): uniffi.mcut_ffi.LookRecord? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeLookRecord.read(buf)
    }

    /**
     * The tag byte is always counted, so a null value still needs 1 byte and an 8-byte record
     * needs 9.
     */
    override fun allocationSize(value: uniffi.mcut_ffi.LookRecord?) =
        1UL + (value?.let { FfiConverterTypeLookRecord.allocationSize(it) } ?: 0UL)

    override fun write(value: uniffi.mcut_ffi.LookRecord?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeLookRecord.write(value, buf)
        }
    }
}
