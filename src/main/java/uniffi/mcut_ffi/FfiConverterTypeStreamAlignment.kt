/*
 * Encodes a StreamAlignment as silenceFrames, an unsigned 64-bit count, followed by dropFrames, an
 * unsigned 32-bit count, and decodes them in that order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeStreamAlignment : FfiConverterRustBuffer<StreamAlignment> {
    override fun read(buf: ByteBuffer): StreamAlignment {
        return StreamAlignment(
            FfiConverterULong.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    /**
     * The two fields have different widths, so the size is the ULong converter's size plus the
     * UInt converter's size, not twice either one.
     */
    override fun allocationSize(value: StreamAlignment) = (
            FfiConverterULong.allocationSize(value.`silenceFrames`) +
            FfiConverterUInt.allocationSize(value.`dropFrames`)
    )

    override fun write(value: StreamAlignment, buf: ByteBuffer) {
            FfiConverterULong.write(value.`silenceFrames`, buf)
            FfiConverterUInt.write(value.`dropFrames`, buf)
    }
}
