/*
 * Serialises a nullable Double as a tag byte, 0 for null or 1 followed by the Double's eight
 * bytes, and hands the value itself to FfiConverterDouble.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalDouble: FfiConverterRustBuffer<Double?> {
    override fun read(buf: ByteBuffer): Double? {
        // Only a zero tag means null; any other tag byte goes on to read a Double.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterDouble.read(buf)
    }

    override fun allocationSize(value: Double?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterDouble.allocationSize(value)
        }
    }

    override fun write(value: Double?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterDouble.write(value, buf)
        }
    }
}
