/*
 * Serializes ExportEstimate as a required size text, an optional time text and an optional seconds
 * value, in that order for read, write and allocationSize.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeExportEstimate: FfiConverterRustBuffer<ExportEstimate> {
    override fun read(buf: ByteBuffer): ExportEstimate {
        return ExportEstimate(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalDouble.read(buf),
        )
    }

    override fun allocationSize(value: ExportEstimate) = (
            FfiConverterString.allocationSize(value.`sizeText`) +
            FfiConverterOptionalString.allocationSize(value.`timeText`) +
            FfiConverterOptionalDouble.allocationSize(value.`seconds`)
    )

    /**
     * A null timeText or seconds goes to its optional converter as it is, while sizeText must
     * always be present.
     */
    override fun write(value: ExportEstimate, buf: ByteBuffer) {
            FfiConverterString.write(value.`sizeText`, buf)
            FfiConverterOptionalString.write(value.`timeText`, buf)
            FfiConverterOptionalDouble.write(value.`seconds`, buf)
    }
}
