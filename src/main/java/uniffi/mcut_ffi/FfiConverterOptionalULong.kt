/*
 * Carries a nullable ULong through a RustBuffer as a presence byte and then, if present, the
 * number as FfiConverterULong encodes it.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalULong: FfiConverterRustBuffer<ULong?> {
    override fun read(buf: ByteBuffer): ULong? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterULong.read(buf)
    }

    /**
     * Counting the tag byte keeps the reported size equal to what write emits.
     */
    override fun allocationSize(value: ULong?): ULong {
        if (value == null) {
            return 1uL
        } else {
            return 1uL + FfiConverterULong.allocationSize(value)
        }
    }

    override fun write(value: ULong?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterULong.write(value, buf)
        }
    }
}
