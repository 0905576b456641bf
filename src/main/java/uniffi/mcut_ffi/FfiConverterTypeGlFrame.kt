/*
 * Converts a GlFrame to and from a byte buffer as five values in a fixed order: the media id
 * string, the source time as a double, then three unsigned 32-bit integers for texture, width and
 * height. write and read walk through the same order. allocationSize sums each field's size so the
 * caller can allocate the buffer before calling write.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeGlFrame: FfiConverterRustBuffer<GlFrame> {
    override fun read(buf: ByteBuffer): GlFrame {
        return GlFrame(
            mediaId = FfiConverterString.read(buf),
            sourceSeconds = FfiConverterDouble.read(buf),
            texture = FfiConverterUInt.read(buf),
            width = FfiConverterUInt.read(buf),
            height = FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: GlFrame): ULong = (
            FfiConverterString.allocationSize(value.mediaId) +
            FfiConverterDouble.allocationSize(value.sourceSeconds) +
            FfiConverterUInt.allocationSize(value.texture) +
            FfiConverterUInt.allocationSize(value.width) +
            FfiConverterUInt.allocationSize(value.height)
    )

    override fun write(value: GlFrame, buf: ByteBuffer) {
        FfiConverterString.write(value.mediaId, buf)
        FfiConverterDouble.write(value.sourceSeconds, buf)
        FfiConverterUInt.write(value.texture, buf)
        FfiConverterUInt.write(value.width, buf)
        FfiConverterUInt.write(value.height, buf)
    }
}
