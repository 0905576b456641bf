/*
 * Turns lists of SpeechModelFileRecord into an Int count followed by each element encoded by
 * FfiConverterTypeSpeechModelFileRecord, and back again; allocationSize predicts the bytes that
 * write will produce.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSpeechModelFileRecord: FfiConverterRustBuffer<List<SpeechModelFileRecord>> {
    override fun read(buf: ByteBuffer): List<SpeechModelFileRecord> {
        val len = buf.getInt()
        return List<SpeechModelFileRecord>(len) {
            FfiConverterTypeSpeechModelFileRecord.read(buf)
        }
    }

    override fun allocationSize(value: List<SpeechModelFileRecord>): ULong {
        val sizeForLength = 4UL
        // The sizes of the elements are added together because each element can have its own
        // encoded length; an empty list gives 0 here and 4 in total.
        val sizeForItems = value.map { FfiConverterTypeSpeechModelFileRecord.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SpeechModelFileRecord>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSpeechModelFileRecord.write(it, buf)
        }
    }
}
