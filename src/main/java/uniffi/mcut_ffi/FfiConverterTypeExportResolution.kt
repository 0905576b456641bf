/*
 * Converts an ExportResolution to and from a byte buffer as two strings, id first and then label.
 * read, write and allocationSize all keep that order, since the buffer holds only the values and
 * swapping them would quietly exchange id and label.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeExportResolution: FfiConverterRustBuffer<ExportResolution> {
    override fun read(buf: ByteBuffer): ExportResolution {
        return ExportResolution(
            id = FfiConverterString.read(buf),
            label = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ExportResolution): ULong = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.label)
    )

    override fun write(value: ExportResolution, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.label, buf)
    }
}
