/*
 * Encodes and decodes lists of SpeechEngineRecord as a 4-byte count followed by the elements in
 * order, with FfiConverterTypeSpeechEngineRecord doing the per-element reading, writing and
 * sizing.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSpeechEngineRecord: FfiConverterRustBuffer<List<SpeechEngineRecord>> {
    override fun read(buf: ByteBuffer): List<SpeechEngineRecord> {
        val len = buf.getInt()
        // Each element read moves buf's position forward, so the next element starts where the
        // previous one ended.
        return List<SpeechEngineRecord>(len) {
            FfiConverterTypeSpeechEngineRecord.read(buf)
        }
    }

    override fun allocationSize(value: List<SpeechEngineRecord>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSpeechEngineRecord.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SpeechEngineRecord>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSpeechEngineRecord.write(it, buf)
        }
    }
}
