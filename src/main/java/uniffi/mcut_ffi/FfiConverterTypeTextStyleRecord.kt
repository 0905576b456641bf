/*
 * Serializes the ten fields of a TextStyleRecord in one fixed order shared by read, write and
 * allocationSize. Two required strings, a float and two booleans are mixed with five optional
 * strings, each handed to the matching converter. The converters for TextDefaults, TextDetail and
 * TextPresetRecord embed this layout, so changing it changes theirs too.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTextStyleRecord: FfiConverterRustBuffer<TextStyleRecord> {
    override fun read(buf: ByteBuffer): TextStyleRecord {
        return TextStyleRecord(
            color = FfiConverterString.read(buf),
            size = FfiConverterFloat.read(buf),
            font = FfiConverterOptionalString.read(buf),
            bold = FfiConverterBoolean.read(buf),
            align = FfiConverterString.read(buf),
            outline = FfiConverterOptionalString.read(buf),
            background = FfiConverterOptionalString.read(buf),
            shadow = FfiConverterBoolean.read(buf),
            highlight = FfiConverterOptionalString.read(buf),
            preset = FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * Each term comes from the converter that write uses for that field, so the sum equals the
     * bytes write produces.
     */
    override fun allocationSize(value: TextStyleRecord) = (
            FfiConverterString.allocationSize(value.color) +
            FfiConverterFloat.allocationSize(value.size) +
            FfiConverterOptionalString.allocationSize(value.font) +
            FfiConverterBoolean.allocationSize(value.bold) +
            FfiConverterString.allocationSize(value.align) +
            FfiConverterOptionalString.allocationSize(value.outline) +
            FfiConverterOptionalString.allocationSize(value.background) +
            FfiConverterBoolean.allocationSize(value.shadow) +
            FfiConverterOptionalString.allocationSize(value.highlight) +
            FfiConverterOptionalString.allocationSize(value.preset)
    ).toULong()

    /**
     * Order must mirror read exactly; swapping two adjacent optional strings such as outline and
     * background would still decode, but each value would land in the other field.
     */
    override fun write(value: TextStyleRecord, buf: ByteBuffer) {
        FfiConverterString.write(value.color, buf)
        FfiConverterFloat.write(value.size, buf)
        FfiConverterOptionalString.write(value.font, buf)
        FfiConverterBoolean.write(value.bold, buf)
        FfiConverterString.write(value.align, buf)
        FfiConverterOptionalString.write(value.outline, buf)
        FfiConverterOptionalString.write(value.background, buf)
        FfiConverterBoolean.write(value.shadow, buf)
        FfiConverterOptionalString.write(value.highlight, buf)
        FfiConverterOptionalString.write(value.preset, buf)
    }
}
