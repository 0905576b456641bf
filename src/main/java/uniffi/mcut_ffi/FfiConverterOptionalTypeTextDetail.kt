package uniffi.mcut_ffi

import java.nio.ByteBuffer

/**
 * Serializes a nullable TextDetail as a one-byte tag, followed only when the tag is nonzero by the
 * bytes that FfiConverterTypeTextDetail reads and writes.
 */
object FfiConverterOptionalTypeTextDetail: FfiConverterRustBuffer<TextDetail?> {
    override fun read(buf: ByteBuffer): TextDetail? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTextDetail.read(buf)
    }

    /**
     * The extra 1 covers the tag byte, so a null value takes exactly one byte.
     */
    override fun allocationSize(value: TextDetail?): ULong {
        if (value == null) {
            return 1uL
        } else {
            return 1uL + FfiConverterTypeTextDetail.allocationSize(value)
        }
    }

    override fun write(value: TextDetail?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeTextDetail.write(value, buf)
        }
    }
}
