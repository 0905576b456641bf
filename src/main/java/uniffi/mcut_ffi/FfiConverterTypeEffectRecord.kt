/*
 * Serializes EffectRecord as an effect name followed by a Float intensity. read and write use this
 * order, and allocationSize adds the two field sizes.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeEffectRecord: FfiConverterRustBuffer<EffectRecord> {
    override fun read(buf: ByteBuffer): EffectRecord {
        return EffectRecord(
            FfiConverterString.read(buf),
            FfiConverterFloat.read(buf),
        )
    }

    override fun allocationSize(value: EffectRecord) = (
            FfiConverterString.allocationSize(value.`effect`) +
            FfiConverterFloat.allocationSize(value.`intensity`)
    )

    /**
     * If intensity were written before effect, read would take the float bytes as the start of the
     * string.
     */
    override fun write(value: EffectRecord, buf: ByteBuffer) {
            FfiConverterString.write(value.`effect`, buf)
            FfiConverterFloat.write(value.`intensity`, buf)
    }
}
