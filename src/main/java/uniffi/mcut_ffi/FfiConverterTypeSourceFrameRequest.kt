/*
 * Encodes a SourceFrameRequest as its mediaId string followed by its sourceSeconds double, and
 * decodes it back in that same order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSourceFrameRequest : FfiConverterRustBuffer<SourceFrameRequest> {
    override fun read(buf: ByteBuffer): SourceFrameRequest {
        return SourceFrameRequest(
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
        )
    }

    /**
     * The size is the string's encoded size plus the double's, and this sum has to stay in step
     * with what write emits.
     */
    override fun allocationSize(value: SourceFrameRequest) = (
            FfiConverterString.allocationSize(value.`mediaId`) +
            FfiConverterDouble.allocationSize(value.`sourceSeconds`)
    )

    override fun write(value: SourceFrameRequest, buf: ByteBuffer) {
            FfiConverterString.write(value.`mediaId`, buf)
            FfiConverterDouble.write(value.`sourceSeconds`, buf)
    }
}
