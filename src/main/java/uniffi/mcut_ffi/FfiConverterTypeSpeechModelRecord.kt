/*
 * Serializes SpeechModelRecord, which holds a list of SpeechModelFileRecord values, by passing
 * each field to its converter. The files list and the languages list go through sequence
 * converters. read, allocationSize and write visit the seven fields in the same order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSpeechModelRecord : FfiConverterRustBuffer<SpeechModelRecord> {
    override fun read(buf: ByteBuffer): SpeechModelRecord {
        // The order is id, engine, files, sizeBytes, languages, titleKey, askBeforeMobileData.
        // Because id, engine and titleKey are all strings, a misordered read could still succeed
        // while putting values in the wrong fields.
        return SpeechModelRecord(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeSpeechModelFileRecord.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: SpeechModelRecord) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`engine`) +
            FfiConverterSequenceTypeSpeechModelFileRecord.allocationSize(value.`files`) +
            FfiConverterULong.allocationSize(value.`sizeBytes`) +
            FfiConverterSequenceString.allocationSize(value.`languages`) +
            FfiConverterString.allocationSize(value.`titleKey`) +
            FfiConverterBoolean.allocationSize(value.`askBeforeMobileData`)
    )

    override fun write(value: SpeechModelRecord, buf: ByteBuffer) {
            FfiConverterString.write(value.`id`, buf)
            FfiConverterString.write(value.`engine`, buf)
            FfiConverterSequenceTypeSpeechModelFileRecord.write(value.`files`, buf)
            FfiConverterULong.write(value.`sizeBytes`, buf)
            FfiConverterSequenceString.write(value.`languages`, buf)
            FfiConverterString.write(value.`titleKey`, buf)
            FfiConverterBoolean.write(value.`askBeforeMobileData`, buf)
    }
}
