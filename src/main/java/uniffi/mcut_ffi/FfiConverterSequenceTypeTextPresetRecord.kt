/*
 * Serializes TextPresetRecord lists as a length-prefixed sequence, where
 * FfiConverterTypeTextPresetRecord reads, sizes and writes each item.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeTextPresetRecord: FfiConverterRustBuffer<List<TextPresetRecord>> {
    override fun read(buf: ByteBuffer): List<TextPresetRecord> {
        val len = buf.getInt()
        return List<TextPresetRecord>(len) {
            
            // Each call moves buf past one record, so records come back strictly in the order they
            // were written.
            FfiConverterTypeTextPresetRecord.read(buf)
            
        }
    }

    override fun allocationSize(value: List<TextPresetRecord>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeTextPresetRecord.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TextPresetRecord>, buf: ByteBuffer) {
        // value.size fills the Int prefix that read consumes before any record.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTextPresetRecord.write(it, buf)
        }
    }
}
