/*
 * Passes a VoiceoverPlacement as two doubles, atSeconds then skipSeconds; both have the same
 * encoding, so swapping the order on either side would silently exchange the values.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeVoiceoverPlacement : FfiConverterRustBuffer<VoiceoverPlacement> {
    override fun read(buf: ByteBuffer): VoiceoverPlacement {
        return VoiceoverPlacement(
            atSeconds = FfiConverterDouble.read(buf),
            skipSeconds = FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: VoiceoverPlacement): ULong =
        FfiConverterDouble.allocationSize(value.atSeconds) +
            FfiConverterDouble.allocationSize(value.skipSeconds)

    /**
     * Must match read's order field for field.
     */
    override fun write(value: VoiceoverPlacement, buf: ByteBuffer) {
        FfiConverterDouble.write(value.atSeconds, buf)
        FfiConverterDouble.write(value.skipSeconds, buf)
    }
}
