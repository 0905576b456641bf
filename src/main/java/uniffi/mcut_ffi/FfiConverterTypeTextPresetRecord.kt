/*
 * Serializes a TextPresetRecord as its id string followed by a full TextStyleRecord, reusing that
 * record's converter for the style part.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTextPresetRecord: FfiConverterRustBuffer<TextPresetRecord> {
    override fun read(buf: ByteBuffer): TextPresetRecord {
        return TextPresetRecord(
            id = FfiConverterString.read(buf),
            style = FfiConverterTypeTextStyleRecord.read(buf),
        )
    }

    override fun allocationSize(value: TextPresetRecord) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterTypeTextStyleRecord.allocationSize(value.style)
    ).toULong()

    /**
     * Must keep the order used by read: id first, then style.
     */
    override fun write(value: TextPresetRecord, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterTypeTextStyleRecord.write(value.style, buf)
    }
}
