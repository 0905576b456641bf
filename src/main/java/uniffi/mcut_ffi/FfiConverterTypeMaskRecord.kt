/*
 * Converts MaskRecord to and from a byte buffer as a shape string, six floats (x, y, width,
 * height, rotation, feather) and an invert flag. The encoding holds no field names, so read, write
 * and allocationSize must all keep this exact order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeMaskRecord : FfiConverterRustBuffer<MaskRecord> {
    override fun read(buf: ByteBuffer): MaskRecord {
        // The six float reads all have the same type, so swapping two would quietly exchange
        // values such as width and height instead of failing.
        return MaskRecord(
            FfiConverterString.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Sum of the eight field sizes, which must match what write emits so the caller's buffer is
     * big enough.
     */
    override fun allocationSize(value: MaskRecord) = (
            FfiConverterString.allocationSize(value.shape) +
            FfiConverterFloat.allocationSize(value.x) +
            FfiConverterFloat.allocationSize(value.y) +
            FfiConverterFloat.allocationSize(value.width) +
            FfiConverterFloat.allocationSize(value.height) +
            FfiConverterFloat.allocationSize(value.rotation) +
            FfiConverterFloat.allocationSize(value.feather) +
            FfiConverterBoolean.allocationSize(value.invert)
    )

    override fun write(value: MaskRecord, buf: ByteBuffer) {
            FfiConverterString.write(value.shape, buf)
            FfiConverterFloat.write(value.x, buf)
            FfiConverterFloat.write(value.y, buf)
            FfiConverterFloat.write(value.width, buf)
            FfiConverterFloat.write(value.height, buf)
            FfiConverterFloat.write(value.rotation, buf)
            FfiConverterFloat.write(value.feather, buf)
            FfiConverterBoolean.write(value.invert, buf)
    }
}
