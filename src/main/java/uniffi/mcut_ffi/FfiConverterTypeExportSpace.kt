/*
 * Converts an ExportSpace to and from a byte buffer as a boolean, an unsigned 64-bit count and a
 * string, in that order. write and read must agree on this sequence. allocationSize adds the three
 * field sizes so the caller can size the buffer before calling write.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeExportSpace: FfiConverterRustBuffer<ExportSpace> {
    override fun read(buf: ByteBuffer): ExportSpace {
        return ExportSpace(
            fits = FfiConverterBoolean.read(buf),
            neededBytes = FfiConverterULong.read(buf),
            neededText = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ExportSpace): ULong = (
            FfiConverterBoolean.allocationSize(value.fits) +
            FfiConverterULong.allocationSize(value.neededBytes) +
            FfiConverterString.allocationSize(value.neededText)
    )

    override fun write(value: ExportSpace, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.fits, buf)
        FfiConverterULong.write(value.neededBytes, buf)
        FfiConverterString.write(value.neededText, buf)
    }
}
