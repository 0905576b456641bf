/*
 * Converts an AdjustRecord's twelve Float fields to and from a ByteBuffer, one after another with
 * no tags or names between them. read, write and allocationSize each go through the fields in the
 * same fixed order, from brightness to vignette, so that order alone defines the byte layout.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterTypeAdjustRecord: FfiConverterRustBuffer<AdjustRecord> {
    /**
     * Each FfiConverterFloat.read call moves the buffer forward, and Kotlin evaluates these named
     * arguments top to bottom, so moving a line would put a value into the wrong field.
     */
    override fun read(buf: ByteBuffer): AdjustRecord {
        return AdjustRecord(
            brightness = FfiConverterFloat.read(buf),
            contrast = FfiConverterFloat.read(buf),
            saturation = FfiConverterFloat.read(buf),
            exposure = FfiConverterFloat.read(buf),
            temperature = FfiConverterFloat.read(buf),
            tint = FfiConverterFloat.read(buf),
            hue = FfiConverterFloat.read(buf),
            highlights = FfiConverterFloat.read(buf),
            shadows = FfiConverterFloat.read(buf),
            fade = FfiConverterFloat.read(buf),
            sharpen = FfiConverterFloat.read(buf),
            vignette = FfiConverterFloat.read(buf),
        )
    }

    /**
     * Adds up each field's size instead of using a constant, so it stays in step with whatever
     * size FfiConverterFloat reports for each value.
     */
    override fun allocationSize(value: AdjustRecord) = (
            FfiConverterFloat.allocationSize(value.brightness) +
            FfiConverterFloat.allocationSize(value.contrast) +
            FfiConverterFloat.allocationSize(value.saturation) +
            FfiConverterFloat.allocationSize(value.exposure) +
            FfiConverterFloat.allocationSize(value.temperature) +
            FfiConverterFloat.allocationSize(value.tint) +
            FfiConverterFloat.allocationSize(value.hue) +
            FfiConverterFloat.allocationSize(value.highlights) +
            FfiConverterFloat.allocationSize(value.shadows) +
            FfiConverterFloat.allocationSize(value.fade) +
            FfiConverterFloat.allocationSize(value.sharpen) +
            FfiConverterFloat.allocationSize(value.vignette)
    )

    /**
     * Must write in exactly the order that read consumes, so adding a field means changing all
     * three methods together.
     */
    override fun write(value: AdjustRecord, buf: ByteBuffer) {
            FfiConverterFloat.write(value.brightness, buf)
            FfiConverterFloat.write(value.contrast, buf)
            FfiConverterFloat.write(value.saturation, buf)
            FfiConverterFloat.write(value.exposure, buf)
            FfiConverterFloat.write(value.temperature, buf)
            FfiConverterFloat.write(value.tint, buf)
            FfiConverterFloat.write(value.hue, buf)
            FfiConverterFloat.write(value.highlights, buf)
            FfiConverterFloat.write(value.shadows, buf)
            FfiConverterFloat.write(value.fade, buf)
            FfiConverterFloat.write(value.sharpen, buf)
            FfiConverterFloat.write(value.vignette, buf)
    }
}
