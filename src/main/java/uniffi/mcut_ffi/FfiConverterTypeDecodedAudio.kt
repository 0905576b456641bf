/*
 * Serializes DecodedAudio to and from a byte buffer as five fields in a fixed order: media id,
 * start time, sample rate, channel count and the raw data bytes. read, write and allocationSize
 * each go through the fields in that same order, so a change to one must be made in all three or
 * buffers will be misread.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeDecodedAudio: FfiConverterRustBuffer<DecodedAudio> {
    override fun read(buf: ByteBuffer): DecodedAudio {
        return DecodedAudio(
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUShort.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    override fun allocationSize(value: DecodedAudio) = (
            FfiConverterString.allocationSize(value.`mediaId`) +
            FfiConverterDouble.allocationSize(value.`startSeconds`) +
            FfiConverterUInt.allocationSize(value.`sampleRate`) +
            FfiConverterUShort.allocationSize(value.`channels`) +
            FfiConverterByteArray.allocationSize(value.`data`)
    )

    override fun write(value: DecodedAudio, buf: ByteBuffer) {
            FfiConverterString.write(value.`mediaId`, buf)
            FfiConverterDouble.write(value.`startSeconds`, buf)
            FfiConverterUInt.write(value.`sampleRate`, buf)
            FfiConverterUShort.write(value.`channels`, buf)
            FfiConverterByteArray.write(value.`data`, buf)
    }
}
