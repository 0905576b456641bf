/*
 * Carries a TransitionRecord as its kind string followed by durationSeconds as a double; read and
 * write keep that order, and allocationSize adds the two sizes.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTransitionRecord : FfiConverterRustBuffer<TransitionRecord> {
    override fun read(buf: ByteBuffer): TransitionRecord {
        return TransitionRecord(
            kind = FfiConverterString.read(buf),
            durationSeconds = FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: TransitionRecord): ULong =
        FfiConverterString.allocationSize(value.kind) +
            FfiConverterDouble.allocationSize(value.durationSeconds)

    /**
     * Each write advances the buffer position, so the buffer must already have room for
     * allocationSize(value) bytes or ByteBuffer throws on overflow.
     */
    override fun write(value: TransitionRecord, buf: ByteBuffer) {
        FfiConverterString.write(value.kind, buf)
        FfiConverterDouble.write(value.durationSeconds, buf)
    }
}
