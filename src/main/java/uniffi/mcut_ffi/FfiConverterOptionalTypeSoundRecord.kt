/*
 * Converts a nullable SoundRecord to and from a RustBuffer by putting a one-byte presence tag in
 * front of the record's own encoding, which FfiConverterTypeSoundRecord handles.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterOptionalTypeSoundRecord: FfiConverterRustBuffer<SoundRecord?> {
    override fun read(buf: ByteBuffer): SoundRecord? {
        // Only a zero tag means null; any other tag byte counts as present, and the record is read
        // next.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSoundRecord.read(buf)
    }

    override fun allocationSize(value: SoundRecord?): ULong {
        if (value == null) {
            return 1uL
        } else {
            return 1uL + FfiConverterTypeSoundRecord.allocationSize(value)
        }
    }

    override fun write(value: SoundRecord?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSoundRecord.write(value, buf)
        }
    }
}
