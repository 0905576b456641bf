/*
 * Serializes TextDefaults field by field: a nested TextStyleRecord, the outline and boxColor
 * strings, then a SliderRange, each handed to its own converter in that fixed order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTextDefaults: FfiConverterRustBuffer<TextDefaults> {
    override fun read(buf: ByteBuffer): TextDefaults {
        return TextDefaults(
            style = FfiConverterTypeTextStyleRecord.read(buf),
            outline = FfiConverterString.read(buf),
            boxColor = FfiConverterString.read(buf),
            size = FfiConverterTypeSliderRange.read(buf),
        )
    }

    /**
     * The total is the sum of each field converter's size, so a change to a nested record's layout
     * is picked up here without edits.
     */
    override fun allocationSize(value: TextDefaults) = (
            FfiConverterTypeTextStyleRecord.allocationSize(value.style) +
            FfiConverterString.allocationSize(value.outline) +
            FfiConverterString.allocationSize(value.boxColor) +
            FfiConverterTypeSliderRange.allocationSize(value.size)
    ).toULong()

    override fun write(value: TextDefaults, buf: ByteBuffer) {
        FfiConverterTypeTextStyleRecord.write(value.style, buf)
        FfiConverterString.write(value.outline, buf)
        FfiConverterString.write(value.boxColor, buf)
        FfiConverterTypeSliderRange.write(value.size, buf)
    }
}
