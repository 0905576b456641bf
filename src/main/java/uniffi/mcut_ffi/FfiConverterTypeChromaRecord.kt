/*
 * Maps ChromaRecord to and from a byte buffer as a color string followed by two floats, strength
 * then softness. allocationSize reports the total that write needs.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeChromaRecord: FfiConverterRustBuffer<ChromaRecord> {
    override fun read(buf: ByteBuffer): ChromaRecord {
        return ChromaRecord(
            FfiConverterString.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterFloat.read(buf),
        )
    }

    override fun allocationSize(value: ChromaRecord): ULong = (
            FfiConverterString.allocationSize(value.`color`) +
            FfiConverterFloat.allocationSize(value.`strength`) +
            FfiConverterFloat.allocationSize(value.`softness`)
    )

    /**
     * Strength must be written before softness. Both are floats, so swapping them would not fail
     * but would silently exchange the two values on read.
     */
    override fun write(value: ChromaRecord, buf: ByteBuffer) {
        FfiConverterString.write(value.`color`, buf)
        FfiConverterFloat.write(value.`strength`, buf)
        FfiConverterFloat.write(value.`softness`, buf)
    }
}
