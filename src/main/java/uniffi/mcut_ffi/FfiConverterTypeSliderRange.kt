/*
 * Converts SliderRange as four Doubles in the order min, max, defaultValue and step, with read,
 * write and allocationSize all following that order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSliderRange : FfiConverterRustBuffer<SliderRange> {
    override fun read(buf: ByteBuffer): SliderRange {
        // All four arguments are Doubles, so a reordering compiles yet swaps values, for example
        // min and max; this order must stay in step with write.
        return SliderRange(
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: SliderRange) = (
            FfiConverterDouble.allocationSize(value.min) +
            FfiConverterDouble.allocationSize(value.max) +
            FfiConverterDouble.allocationSize(value.defaultValue) +
            FfiConverterDouble.allocationSize(value.step)
    )

    override fun write(value: SliderRange, buf: ByteBuffer) {
            FfiConverterDouble.write(value.min, buf)
            FfiConverterDouble.write(value.max, buf)
            FfiConverterDouble.write(value.defaultValue, buf)
            FfiConverterDouble.write(value.step, buf)
    }
}
