/*
 * Converts OutputInfo to and from a byte buffer for the foreign-function boundary by handing each
 * of its seven fields to that field's own converter. read, write and allocationSize visit the
 * fields in one order, from width through audioChannels, and that order is the byte layout, so all
 * three must change together.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeOutputInfo : FfiConverterRustBuffer<OutputInfo> {
    override fun read(buf: ByteBuffer): OutputInfo {
        // Arguments are positional and must follow both the constructor and the order write uses;
        // the three UInt fields are where a swap would still compile yet silently exchange values.
        return OutputInfo(
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUShort.read(buf),
        )
    }

    override fun allocationSize(value: OutputInfo) = (
            FfiConverterUInt.allocationSize(value.width) +
            FfiConverterUInt.allocationSize(value.height) +
            FfiConverterDouble.allocationSize(value.fps) +
            FfiConverterULong.allocationSize(value.frameCount) +
            FfiConverterBoolean.allocationSize(value.hasAudio) +
            FfiConverterUInt.allocationSize(value.audioSampleRate) +
            FfiConverterUShort.allocationSize(value.audioChannels)
    )

    override fun write(value: OutputInfo, buf: ByteBuffer) {
            FfiConverterUInt.write(value.width, buf)
            FfiConverterUInt.write(value.height, buf)
            FfiConverterDouble.write(value.fps, buf)
            FfiConverterULong.write(value.frameCount, buf)
            FfiConverterBoolean.write(value.hasAudio, buf)
            FfiConverterUInt.write(value.audioSampleRate, buf)
            FfiConverterUShort.write(value.audioChannels, buf)
    }
}
