/*
 * Encodes an AnimationRecord as the kind string followed by the seconds Double, and reads them
 * back in that same order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterTypeAnimationRecord: FfiConverterRustBuffer<AnimationRecord> {
    override fun read(buf: ByteBuffer): AnimationRecord {
        return AnimationRecord(
            kind = FfiConverterString.read(buf),
            seconds = FfiConverterDouble.read(buf),
        )
    }

    /**
     * This is only an upper bound: the string reserves 4 bytes plus 3 bytes per UTF-16 unit, which
     * may be more than write uses.
     */
    override fun allocationSize(value: AnimationRecord) = (
            FfiConverterString.allocationSize(value.kind) +
            FfiConverterDouble.allocationSize(value.seconds)
    )

    override fun write(value: AnimationRecord, buf: ByteBuffer) {
            FfiConverterString.write(value.kind, buf)
            FfiConverterDouble.write(value.seconds, buf)
    }
}
