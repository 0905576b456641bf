/*
 * Converts MotionRecord to and from a byte buffer. It holds two optional animation records for in
 * and out, the blend string, a float opacity, a sequence of keyframe times in seconds and two
 * flags. read, write and allocationSize go through these seven fields in one fixed order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeMotionRecord : FfiConverterRustBuffer<MotionRecord> {
    override fun read(buf: ByteBuffer): MotionRecord {
        // The first optional animation is animationIn and the second is animationOut. Both have
        // the same type, so only their order tells them apart.
        return MotionRecord(
            FfiConverterOptionalTypeAnimationRecord.read(buf),
            FfiConverterOptionalTypeAnimationRecord.read(buf),
            FfiConverterString.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterSequenceDouble.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: MotionRecord) = (
            FfiConverterOptionalTypeAnimationRecord.allocationSize(value.animationIn) +
            FfiConverterOptionalTypeAnimationRecord.allocationSize(value.animationOut) +
            FfiConverterString.allocationSize(value.blend) +
            FfiConverterFloat.allocationSize(value.opacity) +
            FfiConverterSequenceDouble.allocationSize(value.keyframeSeconds) +
            FfiConverterBoolean.allocationSize(value.keyframeHere) +
            FfiConverterBoolean.allocationSize(value.playheadInside)
    )

    override fun write(value: MotionRecord, buf: ByteBuffer) {
            FfiConverterOptionalTypeAnimationRecord.write(value.animationIn, buf)
            FfiConverterOptionalTypeAnimationRecord.write(value.animationOut, buf)
            FfiConverterString.write(value.blend, buf)
            FfiConverterFloat.write(value.opacity, buf)
            FfiConverterSequenceDouble.write(value.keyframeSeconds, buf)
            // keyframeHere and playheadInside are both booleans written one after the other, so
            // their order is likewise the only thing that separates them.
            FfiConverterBoolean.write(value.keyframeHere, buf)
            FfiConverterBoolean.write(value.playheadInside, buf)
    }
}
