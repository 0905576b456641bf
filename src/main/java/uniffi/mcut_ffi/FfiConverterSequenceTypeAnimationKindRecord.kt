/*
 * Converts lists of AnimationKindRecord to and from a byte buffer as a count followed by each
 * record, with allocationSize giving the bytes that write will use.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeAnimationKindRecord: FfiConverterRustBuffer<List<AnimationKindRecord>> {
    override fun read(buf: ByteBuffer): List<AnimationKindRecord> {
        val len = buf.getInt()
        return List<AnimationKindRecord>(len) {
            FfiConverterTypeAnimationKindRecord.read(buf)
        }
    }

    override fun allocationSize(value: List<AnimationKindRecord>): ULong {
        val sizeForLength = 4uL
        val sizeForItems = value.map { FfiConverterTypeAnimationKindRecord.allocationSize(it) }.sum()
        // For example, two records of 10 and 6 bytes give 4 + 16 = 22 bytes.
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<AnimationKindRecord>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeAnimationKindRecord.write(it, buf)
        }
    }
}
