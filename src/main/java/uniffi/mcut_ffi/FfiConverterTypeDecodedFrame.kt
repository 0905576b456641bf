/*
 * Serializes DecodedFrame as six fields written back to back: media id, source time, width,
 * height, frame format and pixel data. The format field is handed to FfiConverterTypeFrameFormat,
 * and read, write and allocationSize all share this field order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeDecodedFrame: FfiConverterRustBuffer<DecodedFrame> {
    override fun read(buf: ByteBuffer): DecodedFrame {
        // Width is read before height, and both are UInt, so swapping these two calls would still
        // parse but would transpose the frame's dimensions.
        return DecodedFrame(
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterTypeFrameFormat.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    /**
     * The size is the sum of each field converter's own size, so it must count exactly the fields
     * that write emits.
     */
    override fun allocationSize(value: DecodedFrame) = (
            FfiConverterString.allocationSize(value.`mediaId`) +
            FfiConverterDouble.allocationSize(value.`sourceSeconds`) +
            FfiConverterUInt.allocationSize(value.`width`) +
            FfiConverterUInt.allocationSize(value.`height`) +
            FfiConverterTypeFrameFormat.allocationSize(value.`format`) +
            FfiConverterByteArray.allocationSize(value.`data`)
    )

    override fun write(value: DecodedFrame, buf: ByteBuffer) {
            FfiConverterString.write(value.`mediaId`, buf)
            FfiConverterDouble.write(value.`sourceSeconds`, buf)
            FfiConverterUInt.write(value.`width`, buf)
            FfiConverterUInt.write(value.`height`, buf)
            FfiConverterTypeFrameFormat.write(value.`format`, buf)
            FfiConverterByteArray.write(value.`data`, buf)
    }
}
