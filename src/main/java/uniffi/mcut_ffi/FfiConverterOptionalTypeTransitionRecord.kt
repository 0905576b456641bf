/*
 * Reads and writes a nullable TransitionRecord in a RustBuffer using a leading tag byte, where 0
 * means absent, and passes the payload to FfiConverterTypeTransitionRecord.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterOptionalTypeTransitionRecord: FfiConverterRustBuffer<TransitionRecord?> {
    override fun read(buf: ByteBuffer): TransitionRecord? {
        // The tag byte is consumed even for null, which leaves the buffer positioned at the next
        // field.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTransitionRecord.read(buf)
    }

    override fun allocationSize(value: TransitionRecord?): ULong {
        if (value == null) {
            return 1uL
        } else {
            return 1uL + FfiConverterTypeTransitionRecord.allocationSize(value)
        }
    }

    override fun write(value: TransitionRecord?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeTransitionRecord.write(value, buf)
        }
    }
}
