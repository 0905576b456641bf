/*
 * Encodes an AudioRequest as the mediaId string followed by the start and end seconds as Doubles.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterTypeAudioRequest: FfiConverterRustBuffer<AudioRequest> {
    /**
     * The two Doubles are told apart only by position, so sourceStartSeconds must be read first,
     * just as write puts it first. Nothing here checks that start comes before end.
     */
    override fun read(buf: ByteBuffer): AudioRequest {
        return AudioRequest(
            mediaId = FfiConverterString.read(buf),
            sourceStartSeconds = FfiConverterDouble.read(buf),
            sourceEndSeconds = FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: AudioRequest) = (
            FfiConverterString.allocationSize(value.mediaId) +
            FfiConverterDouble.allocationSize(value.sourceStartSeconds) +
            FfiConverterDouble.allocationSize(value.sourceEndSeconds)
    )

    override fun write(value: AudioRequest, buf: ByteBuffer) {
            FfiConverterString.write(value.mediaId, buf)
            FfiConverterDouble.write(value.sourceStartSeconds, buf)
            FfiConverterDouble.write(value.sourceEndSeconds, buf)
    }
}
