/*
 * Serializes a TemplateSlot to the buffer shared with the Rust side and back, as clipId then
 * durationSeconds.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTemplateSlot: FfiConverterRustBuffer<TemplateSlot> {
    override fun read(buf: ByteBuffer): TemplateSlot {
        return TemplateSlot(
            clipId = FfiConverterString.read(buf),
            durationSeconds = FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: TemplateSlot) = (
            FfiConverterString.allocationSize(value.clipId) +
            FfiConverterDouble.allocationSize(value.durationSeconds)
    ).toULong()

    /**
     * Field order here must match read, or the other side would decode the bytes into the wrong
     * fields.
     */
    override fun write(value: TemplateSlot, buf: ByteBuffer) {
        FfiConverterString.write(value.clipId, buf)
        FfiConverterDouble.write(value.durationSeconds, buf)
    }
}
