/*
 * Encodes a SpeedCurveDrawing as its points list of floats followed by normalY, and reads them
 * back in that order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSpeedCurveDrawing : FfiConverterRustBuffer<SpeedCurveDrawing> {
    override fun read(buf: ByteBuffer): SpeedCurveDrawing {
        return SpeedCurveDrawing(
            FfiConverterSequenceFloat.read(buf),
            FfiConverterFloat.read(buf),
        )
    }

    /**
     * The size is the points sequence's encoded size plus one float's size for normalY.
     */
    override fun allocationSize(value: SpeedCurveDrawing) = (
            FfiConverterSequenceFloat.allocationSize(value.`points`) +
            FfiConverterFloat.allocationSize(value.`normalY`)
    )

    override fun write(value: SpeedCurveDrawing, buf: ByteBuffer) {
            FfiConverterSequenceFloat.write(value.`points`, buf)
            FfiConverterFloat.write(value.`normalY`, buf)
    }
}
