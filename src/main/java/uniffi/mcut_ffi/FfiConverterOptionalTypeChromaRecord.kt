/*
 * Handles a ChromaRecord that may be null with a one-byte tag ahead of the record's own encoding.
 * write emits 0 or 1, and read treats only 0 as absent.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeChromaRecord: FfiConverterRustBuffer<uniffi.mcut_ffi.ChromaRecord?> {
    override fun read(buf: ByteBuffer): uniffi.mcut_ffi.ChromaRecord? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeChromaRecord.read(buf)
    }

    /**
     * Adds 1 for the tag to the record size, so an inner size of 12 gives 13 and null gives 1.
     */
    override fun allocationSize(value: uniffi.mcut_ffi.ChromaRecord?) =
        1UL + (value?.let { FfiConverterTypeChromaRecord.allocationSize(it) } ?: 0UL)

    override fun write(value: uniffi.mcut_ffi.ChromaRecord?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeChromaRecord.write(value, buf)
        }
    }
}
