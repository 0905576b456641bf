/*
 * Maps a nullable TimelineHaptic onto a RustBuffer: write puts tag 0 for null, or tag 1 and then
 * the value, and read reverses this.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterOptionalTypeTimelineHaptic: FfiConverterRustBuffer<TimelineHaptic?> {
    override fun read(buf: ByteBuffer): TimelineHaptic? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTimelineHaptic.read(buf)
    }

    override fun allocationSize(value: TimelineHaptic?): ULong {
        if (value == null) {
            return 1uL
        } else {
            return 1uL + FfiConverterTypeTimelineHaptic.allocationSize(value)
        }
    }

    override fun write(value: TimelineHaptic?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag must come before the value because read consumes it before deciding whether
            // to parse anything more.
            buf.put(1)
            FfiConverterTypeTimelineHaptic.write(value, buf)
        }
    }
}
