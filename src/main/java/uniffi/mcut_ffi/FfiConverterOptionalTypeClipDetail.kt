/*
 * Reads and writes an optional ClipDetail as a tag byte (0 for null, 1 for present) followed by
 * FfiConverterTypeClipDetail's bytes when present.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeClipDetail: FfiConverterRustBuffer<uniffi.mcut_ffi.ClipDetail?> {
    override fun read(buf: ByteBuffer): uniffi.mcut_ffi.ClipDetail? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeClipDetail.read(buf)
    }

    override fun allocationSize(value: uniffi.mcut_ffi.ClipDetail?) =
        1UL + (value?.let { FfiConverterTypeClipDetail.allocationSize(it) } ?: 0UL)

    override fun write(value: uniffi.mcut_ffi.ClipDetail?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag must precede the payload, because read decides from this byte whether to
            // call the inner converter.
            buf.put(1)
            FfiConverterTypeClipDetail.write(value, buf)
        }
    }
}
