/*
 * Serializes SoundRecord to and from a byte buffer by handing each field to its own converter.
 * read, allocationSize and write all walk the fields in one shared order, which keeps the byte
 * layout consistent.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSoundRecord : FfiConverterRustBuffer<SoundRecord> {
    override fun read(buf: ByteBuffer): SoundRecord {
        // Arguments are positional, so this order must match write: voiceEffect, duck, denoise,
        // beatSeconds.
        return SoundRecord(
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceDouble.read(buf),
        )
    }

    override fun allocationSize(value: SoundRecord) = (
            FfiConverterOptionalString.allocationSize(value.`voiceEffect`) +
            FfiConverterBoolean.allocationSize(value.`duck`) +
            FfiConverterBoolean.allocationSize(value.`denoise`) +
            FfiConverterSequenceDouble.allocationSize(value.`beatSeconds`)
    )

    override fun write(value: SoundRecord, buf: ByteBuffer) {
            FfiConverterOptionalString.write(value.`voiceEffect`, buf)
            FfiConverterBoolean.write(value.`duck`, buf)
            FfiConverterBoolean.write(value.`denoise`, buf)
            FfiConverterSequenceDouble.write(value.`beatSeconds`, buf)
    }
}
