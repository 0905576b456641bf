/*
 * Converts TimelineStats to and from RustBuffer bytes: read decodes an unsigned frame count and
 * then four doubles, write encodes them in the same order, and allocationSize gives the byte count
 * write needs so a buffer can be sized first.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTimelineStats : FfiConverterRustBuffer<TimelineStats> {
    override fun read(buf: ByteBuffer): TimelineStats {
        return TimelineStats(
            frames = FfiConverterUInt.read(buf),
            fps = FfiConverterDouble.read(buf),
            drawMs = FfiConverterDouble.read(buf),
            frameMs = FfiConverterDouble.read(buf),
            worstFrameMs = FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: TimelineStats): ULong =
        FfiConverterUInt.allocationSize(value.frames) +
            FfiConverterDouble.allocationSize(value.fps) +
            FfiConverterDouble.allocationSize(value.drawMs) +
            FfiConverterDouble.allocationSize(value.frameMs) +
            FfiConverterDouble.allocationSize(value.worstFrameMs)

    /**
     * Field order must mirror read exactly, because nothing in the bytes marks where one field
     * ends and the next begins.
     */
    override fun write(value: TimelineStats, buf: ByteBuffer) {
        FfiConverterUInt.write(value.frames, buf)
        FfiConverterDouble.write(value.fps, buf)
        FfiConverterDouble.write(value.drawMs, buf)
        FfiConverterDouble.write(value.frameMs, buf)
        FfiConverterDouble.write(value.worstFrameMs, buf)
    }
}
