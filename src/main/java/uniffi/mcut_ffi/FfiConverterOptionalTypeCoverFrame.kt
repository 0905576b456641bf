/*
 * Encodes a CoverFrame that may be null as a presence byte plus, when present, the frame's
 * encoding from FfiConverterTypeCoverFrame. Both directions depend on this order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeCoverFrame: FfiConverterRustBuffer<uniffi.mcut_ffi.CoverFrame?> {
    override fun read(buf: ByteBuffer): uniffi.mcut_ffi.CoverFrame? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeCoverFrame.read(buf)
    }

    /**
     * Space is 1 tag byte plus the frame size, so a 20-byte frame reserves 21 and null reserves 1.
     */
    override fun allocationSize(value: uniffi.mcut_ffi.CoverFrame?) =
        1UL + (value?.let { FfiConverterTypeCoverFrame.allocationSize(it) } ?: 0UL)

    override fun write(value: uniffi.mcut_ffi.CoverFrame?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeCoverFrame.write(value, buf)
        }
    }
}
