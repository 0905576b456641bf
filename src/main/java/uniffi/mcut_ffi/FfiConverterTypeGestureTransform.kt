/*
 * Converts a GestureTransform to and from a byte buffer by nesting the TransformRecord converter
 * for the first field, followed by three booleans for the snap flags. read, write and
 * allocationSize keep the same field order: transform, then snappedX, snappedY and snappedAngle.
 * The buffer stores values back to back, so the nested record must be fully consumed before the
 * flags are read.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeGestureTransform: FfiConverterRustBuffer<GestureTransform> {
    override fun read(buf: ByteBuffer): GestureTransform {
        return GestureTransform(
            transform = FfiConverterTypeTransformRecord.read(buf),
            snappedX = FfiConverterBoolean.read(buf),
            snappedY = FfiConverterBoolean.read(buf),
            snappedAngle = FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: GestureTransform): ULong = (
            FfiConverterTypeTransformRecord.allocationSize(value.transform) +
            FfiConverterBoolean.allocationSize(value.snappedX) +
            FfiConverterBoolean.allocationSize(value.snappedY) +
            FfiConverterBoolean.allocationSize(value.snappedAngle)
    )

    override fun write(value: GestureTransform, buf: ByteBuffer) {
        FfiConverterTypeTransformRecord.write(value.transform, buf)
        FfiConverterBoolean.write(value.snappedX, buf)
        FfiConverterBoolean.write(value.snappedY, buf)
        FfiConverterBoolean.write(value.snappedAngle, buf)
    }
}
