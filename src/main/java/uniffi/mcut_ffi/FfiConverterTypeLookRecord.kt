/*
 * Converts LookRecord to and from a byte buffer as an optional filter, a float intensity and then
 * a nested AdjustRecord. read, write and allocationSize visit these fields in the same order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeLookRecord : FfiConverterRustBuffer<LookRecord> {
    override fun read(buf: ByteBuffer): LookRecord {
        return LookRecord(
            FfiConverterOptionalString.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterTypeAdjustRecord.read(buf),
        )
    }

    override fun allocationSize(value: LookRecord) = (
            FfiConverterOptionalString.allocationSize(value.filter) +
            FfiConverterFloat.allocationSize(value.intensity) +
            FfiConverterTypeAdjustRecord.allocationSize(value.adjust)
    )

    override fun write(value: LookRecord, buf: ByteBuffer) {
            FfiConverterOptionalString.write(value.filter, buf)
            FfiConverterFloat.write(value.intensity, buf)
            // The nested record goes through its own converter, so a change to AdjustRecord's
            // encoding also changes the bytes of every LookRecord.
            FfiConverterTypeAdjustRecord.write(value.adjust, buf)
    }
}
