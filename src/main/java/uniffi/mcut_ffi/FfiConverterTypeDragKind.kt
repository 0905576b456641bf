/*
 * Stores DragKind as a 4-byte Int equal to its ordinal plus one, so the first constant is written
 * as 1.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeDragKind: FfiConverterRustBuffer<DragKind> {
    override fun read(buf: ByteBuffer) = try {
        // A stored 0, or a number above the constant count, indexes out of range and is rethrown
        // as a RuntimeException.
        DragKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: DragKind) = 4UL

    override fun write(value: DragKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
