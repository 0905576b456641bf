/*
 * Converts a nullable String to and from a byte buffer: a 0 tag byte means null, and a 1 tag is
 * followed by whatever FfiConverterString writes.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterOptionalString: FfiConverterRustBuffer<String?> {
    override fun read(buf: ByteBuffer): String? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterString.read(buf)
    }

    /**
     * The size always includes the tag byte, so null costs exactly 1 byte and a present string
     * costs 1 plus the inner size.
     */
    override fun allocationSize(value: String?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterString.allocationSize(value)
        }
    }

    override fun write(value: String?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterString.write(value, buf)
        }
    }
}
