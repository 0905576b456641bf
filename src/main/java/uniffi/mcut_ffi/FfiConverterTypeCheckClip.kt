/*
 * Moves CheckClip records across the FFI boundary by reading, sizing and writing the same five
 * fields in one fixed order: file name, duration, width, height and audio flag.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeCheckClip: FfiConverterRustBuffer<CheckClip> {
    override fun read(buf: ByteBuffer): CheckClip {
        // Each field is taken in turn from the buffer's current position. Swapping two reads of
        // different types would shift every field read after them.
        return CheckClip(
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: CheckClip): ULong = (
            FfiConverterString.allocationSize(value.`fileName`) +
            FfiConverterDouble.allocationSize(value.`durationSeconds`) +
            FfiConverterUInt.allocationSize(value.`width`) +
            FfiConverterUInt.allocationSize(value.`height`) +
            FfiConverterBoolean.allocationSize(value.`hasAudio`)
    )

    override fun write(value: CheckClip, buf: ByteBuffer) {
        FfiConverterString.write(value.`fileName`, buf)
        FfiConverterDouble.write(value.`durationSeconds`, buf)
        FfiConverterUInt.write(value.`width`, buf)
        FfiConverterUInt.write(value.`height`, buf)
        FfiConverterBoolean.write(value.`hasAudio`, buf)
    }
}
