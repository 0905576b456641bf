/*
 * Converts a SpeedPointRecord to and from a byte buffer as two floats, x then speed.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSpeedPointRecord : FfiConverterRustBuffer<SpeedPointRecord> {
    override fun read(buf: ByteBuffer): SpeedPointRecord {
        // Both fields are floats, so only position tells them apart, and read and write must both
        // keep x before speed.
        return SpeedPointRecord(
            FfiConverterFloat.read(buf),
            FfiConverterFloat.read(buf),
        )
    }

    override fun allocationSize(value: SpeedPointRecord) = (
            FfiConverterFloat.allocationSize(value.`x`) +
            FfiConverterFloat.allocationSize(value.`speed`)
    )

    override fun write(value: SpeedPointRecord, buf: ByteBuffer) {
            FfiConverterFloat.write(value.`x`, buf)
            FfiConverterFloat.write(value.`speed`, buf)
    }
}
