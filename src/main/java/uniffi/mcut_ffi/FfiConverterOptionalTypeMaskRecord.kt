/*
 * Converts a nullable MaskRecord with a leading presence byte. read returns null on 0, and
 * otherwise delegates to FfiConverterTypeMaskRecord for the bytes that follow.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeMaskRecord: FfiConverterRustBuffer<uniffi.mcut_ffi.MaskRecord?> {
    override fun read(buf: ByteBuffer): uniffi.mcut_ffi.MaskRecord? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeMaskRecord.read(buf)
    }

    override fun allocationSize(value: uniffi.mcut_ffi.MaskRecord?) =
        1UL + (value?.let { FfiConverterTypeMaskRecord.allocationSize(it) } ?: 0UL)

    override fun write(value: uniffi.mcut_ffi.MaskRecord?, buf: ByteBuffer) {
        if (value == null) {
            // A null value writes only this single byte and adds nothing after it.
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeMaskRecord.write(value, buf)
        }
    }
}
