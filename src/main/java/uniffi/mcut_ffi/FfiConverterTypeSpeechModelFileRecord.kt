/*
 * Round-trips SpeechModelFileRecord through a byte buffer as name, url, sizeBytes and sha256, and
 * all three methods share this field order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSpeechModelFileRecord : FfiConverterRustBuffer<SpeechModelFileRecord> {
    override fun read(buf: ByteBuffer): SpeechModelFileRecord {
        return SpeechModelFileRecord(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * sizeBytes is a Kotlin ULong, an unsigned 64-bit value, so the encoded size is the three
     * string sizes plus FfiConverterULong's size for it.
     */
    override fun allocationSize(value: SpeechModelFileRecord) = (
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`url`) +
            FfiConverterULong.allocationSize(value.`sizeBytes`) +
            FfiConverterString.allocationSize(value.`sha256`)
    )

    override fun write(value: SpeechModelFileRecord, buf: ByteBuffer) {
            FfiConverterString.write(value.`name`, buf)
            FfiConverterString.write(value.`url`, buf)
            FfiConverterULong.write(value.`sizeBytes`, buf)
            FfiConverterString.write(value.`sha256`, buf)
    }
}
