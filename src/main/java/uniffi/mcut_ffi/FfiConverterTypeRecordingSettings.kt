/*
 * Converts RecordingSettings, thirteen fields of mixed unsigned, float and double types, to and
 * from a byte buffer for the foreign boundary. read, allocationSize and write walk the fields in
 * the same order, and that order is the byte layout, so any field that is added, removed or moved
 * must change in all three together.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeRecordingSettings : FfiConverterRustBuffer<RecordingSettings> {
    override fun read(buf: ByteBuffer): RecordingSettings {
        // Constructor arguments are positional, and many neighbours share a type, such as the
        // three Doubles after maxFps and the four UInts after maxSeconds, so a misordering here
        // compiles but silently swaps settings.
        return RecordingSettings(
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: RecordingSettings) = (
            FfiConverterUInt.allocationSize(value.maxShortSide) +
            FfiConverterUInt.allocationSize(value.maxFps) +
            FfiConverterDouble.allocationSize(value.repeatStillAfterSeconds) +
            FfiConverterDouble.allocationSize(value.keyframeSeconds) +
            FfiConverterDouble.allocationSize(value.maxSeconds) +
            FfiConverterUInt.allocationSize(value.sampleRate) +
            FfiConverterUInt.allocationSize(value.channels) +
            FfiConverterUInt.allocationSize(value.soundBitrate) +
            FfiConverterUInt.allocationSize(value.voiceBitrate) +
            FfiConverterFloat.allocationSize(value.micGain) +
            FfiConverterDouble.allocationSize(value.mixChunkSeconds) +
            FfiConverterDouble.allocationSize(value.streamToleranceSeconds) +
            FfiConverterDouble.allocationSize(value.minVoiceoverSeconds)
    )

    override fun write(value: RecordingSettings, buf: ByteBuffer) {
            FfiConverterUInt.write(value.maxShortSide, buf)
            FfiConverterUInt.write(value.maxFps, buf)
            FfiConverterDouble.write(value.repeatStillAfterSeconds, buf)
            FfiConverterDouble.write(value.keyframeSeconds, buf)
            FfiConverterDouble.write(value.maxSeconds, buf)
            FfiConverterUInt.write(value.sampleRate, buf)
            FfiConverterUInt.write(value.channels, buf)
            FfiConverterUInt.write(value.soundBitrate, buf)
            FfiConverterUInt.write(value.voiceBitrate, buf)
            // micGain is the only Float among the fields, so it must go through the Float
            // converter in read, write and allocationSize alike to keep the later fields aligned.
            FfiConverterFloat.write(value.micGain, buf)
            FfiConverterDouble.write(value.mixChunkSeconds, buf)
            FfiConverterDouble.write(value.streamToleranceSeconds, buf)
            FfiConverterDouble.write(value.minVoiceoverSeconds, buf)
    }
}
