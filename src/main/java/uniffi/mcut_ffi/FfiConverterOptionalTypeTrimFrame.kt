/*
 * Encodes an optional TrimFrame as a single tag byte, 0 for null or 1 for present, followed by the
 * frame's own encoding; allocationSize counts that byte too.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterOptionalTypeTrimFrame: FfiConverterRustBuffer<TrimFrame?> {
    override fun read(buf: ByteBuffer): TrimFrame? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTrimFrame.read(buf)
    }

    override fun allocationSize(value: TrimFrame?): ULong {
        if (value == null) {
            return 1uL
        } else {
            return 1uL + FfiConverterTypeTrimFrame.allocationSize(value)
        }
    }

    override fun write(value: TrimFrame?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeTrimFrame.write(value, buf)
        }
    }
}
