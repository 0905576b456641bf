/*
 * Converts WordRecord as its text followed by startSeconds and endSeconds as doubles, and read,
 * write and allocationSize all follow that order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeWordRecord : FfiConverterRustBuffer<WordRecord> {
    /**
     * Both times are taken as given, and nothing here checks that endSeconds is not before
     * startSeconds.
     */
    override fun read(buf: ByteBuffer): WordRecord {
        return WordRecord(
            text = FfiConverterString.read(buf),
            startSeconds = FfiConverterDouble.read(buf),
            endSeconds = FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: WordRecord): ULong =
        FfiConverterString.allocationSize(value.text) +
            FfiConverterDouble.allocationSize(value.startSeconds) +
            FfiConverterDouble.allocationSize(value.endSeconds)

    override fun write(value: WordRecord, buf: ByteBuffer) {
        FfiConverterString.write(value.text, buf)
        FfiConverterDouble.write(value.startSeconds, buf)
        FfiConverterDouble.write(value.endSeconds, buf)
    }
}
