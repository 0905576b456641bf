/*
 * Serializes lists of SpeechModelRecord as a 4-byte Int count followed by each element through
 * FfiConverterTypeSpeechModelRecord, and read reconstructs the list from that same layout.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSpeechModelRecord: FfiConverterRustBuffer<List<SpeechModelRecord>> {
    override fun read(buf: ByteBuffer): List<SpeechModelRecord> {
        val len = buf.getInt()
        return List<SpeechModelRecord>(len) {
            FfiConverterTypeSpeechModelRecord.read(buf)
        }
    }

    override fun allocationSize(value: List<SpeechModelRecord>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSpeechModelRecord.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SpeechModelRecord>, buf: ByteBuffer) {
        buf.putInt(value.size)
        // Elements are written in list order, which matches the index order read uses to rebuild
        // the list.
        value.forEach {
            FfiConverterTypeSpeechModelRecord.write(it, buf)
        }
    }
}
