/*
 * Encodes a TimelineHaptic as one Int taken from its ordinal.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTimelineHaptic: FfiConverterRustBuffer<TimelineHaptic> {
    // Enum variants are encoded as 1-based indices
    override fun read(buf: ByteBuffer) = try {
        // An ordinal of 0 goes out as 1; reading 0 gives index -1, which throws and becomes the
        // RuntimeException below.
        TimelineHaptic.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: TimelineHaptic) = 4UL

    override fun write(value: TimelineHaptic, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
