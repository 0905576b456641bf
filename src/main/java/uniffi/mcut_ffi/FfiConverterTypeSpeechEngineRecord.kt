/*
 * Converts SpeechEngineRecord to and from a byte buffer as six fields in sequence: id, two
 * booleans, then three strings. Each method calls the matching field converter in the same order,
 * and allocationSize gives the summed size so a buffer can be sized before write.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSpeechEngineRecord : FfiConverterRustBuffer<SpeechEngineRecord> {
    override fun read(buf: ByteBuffer): SpeechEngineRecord {
        // Only position tells the two boolean reads apart: the first fills experimental and the
        // second fills available, so swapping them in write would silently swap the flags.
        return SpeechEngineRecord(
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SpeechEngineRecord) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterBoolean.allocationSize(value.`experimental`) +
            FfiConverterBoolean.allocationSize(value.`available`) +
            FfiConverterString.allocationSize(value.`titleKey`) +
            FfiConverterString.allocationSize(value.`noteKey`) +
            FfiConverterString.allocationSize(value.`a11yId`)
    )

    override fun write(value: SpeechEngineRecord, buf: ByteBuffer) {
            FfiConverterString.write(value.`id`, buf)
            FfiConverterBoolean.write(value.`experimental`, buf)
            FfiConverterBoolean.write(value.`available`, buf)
            FfiConverterString.write(value.`titleKey`, buf)
            FfiConverterString.write(value.`noteKey`, buf)
            FfiConverterString.write(value.`a11yId`, buf)
    }
}
