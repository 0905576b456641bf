/*
 * Encodes a BackgroundRecord as its kind string followed by the optional color, whose null
 * handling is left to FfiConverterOptionalString.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterTypeBackgroundRecord: FfiConverterRustBuffer<BackgroundRecord> {
    override fun read(buf: ByteBuffer): BackgroundRecord {
        return BackgroundRecord(
            kind = FfiConverterString.read(buf),
            color = FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * Each part is sized by its own converter, so a null color is sized by the same converter that
     * writes it.
     */
    override fun allocationSize(value: BackgroundRecord) = (
            FfiConverterString.allocationSize(value.kind) +
            FfiConverterOptionalString.allocationSize(value.color)
    )

    override fun write(value: BackgroundRecord, buf: ByteBuffer) {
            FfiConverterString.write(value.kind, buf)
            FfiConverterOptionalString.write(value.color, buf)
    }
}
