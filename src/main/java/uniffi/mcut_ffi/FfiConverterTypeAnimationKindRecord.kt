/*
 * Converts an AnimationKindRecord to and from bytes: the id string, then the textOnly flag, in
 * that order in both read and write.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterTypeAnimationKindRecord: FfiConverterRustBuffer<AnimationKindRecord> {
    override fun read(buf: ByteBuffer): AnimationKindRecord {
        return AnimationKindRecord(
            id = FfiConverterString.read(buf),
            textOnly = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * An id of "fade" reserves 4 + 4×3 = 16 bytes for the string, plus the flag's size.
     */
    override fun allocationSize(value: AnimationKindRecord) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterBoolean.allocationSize(value.textOnly)
    )

    override fun write(value: AnimationKindRecord, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            FfiConverterBoolean.write(value.textOnly, buf)
    }
}
