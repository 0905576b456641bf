/*
 * Passes a Timeline as one Long handle instead of copying field data.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTimeline: FfiConverter<Timeline, Long> {
    override fun lower(value: Timeline): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): Timeline {
        return Timeline(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): Timeline {
        return lift(buf.getLong())
    }

    /**
     * A handle is one Long, written and read with putLong and getLong, hence eight bytes.
     */
    override fun allocationSize(value: Timeline) = 8UL

    override fun write(value: Timeline, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
