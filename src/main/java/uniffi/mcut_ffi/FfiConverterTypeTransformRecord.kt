/*
 * Encodes TransformRecord as four consecutive floats, x, y, scale and rotation, which read and
 * write handle in that fixed order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTransformRecord : FfiConverterRustBuffer<TransformRecord> {
    override fun read(buf: ByteBuffer): TransformRecord {
        return TransformRecord(
            x = FfiConverterFloat.read(buf),
            y = FfiConverterFloat.read(buf),
            scale = FfiConverterFloat.read(buf),
            rotation = FfiConverterFloat.read(buf),
        )
    }

    /**
     * Four floats summed; since a float's encoded size does not depend on its value, every
     * TransformRecord needs the same number of bytes.
     */
    override fun allocationSize(value: TransformRecord): ULong =
        FfiConverterFloat.allocationSize(value.x) +
            FfiConverterFloat.allocationSize(value.y) +
            FfiConverterFloat.allocationSize(value.scale) +
            FfiConverterFloat.allocationSize(value.rotation)

    override fun write(value: TransformRecord, buf: ByteBuffer) {
        FfiConverterFloat.write(value.x, buf)
        FfiConverterFloat.write(value.y, buf)
        FfiConverterFloat.write(value.scale, buf)
        FfiConverterFloat.write(value.rotation, buf)
    }
}
