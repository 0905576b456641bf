/*
 * Handles an optional TransformRecord crossing the FFI boundary, encoded as a presence byte plus,
 * when present, the record bytes that FfiConverterTypeTransformRecord produces.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterOptionalTypeTransformRecord: FfiConverterRustBuffer<TransformRecord?> {
    override fun read(buf: ByteBuffer): TransformRecord? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTransformRecord.read(buf)
    }

    /**
     * Example: a null value needs 1 byte, and a present one needs 1 plus whatever the record
     * converter reports.
     */
    override fun allocationSize(value: TransformRecord?): ULong {
        if (value == null) {
            return 1uL
        } else {
            return 1uL + FfiConverterTypeTransformRecord.allocationSize(value)
        }
    }

    override fun write(value: TransformRecord?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeTransformRecord.write(value, buf)
        }
    }
}
