/*
 * Encodes List<WordRecord> as a length prefix plus consecutive WordRecord encodings produced by
 * FfiConverterTypeWordRecord.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeWordRecord: FfiConverterRustBuffer<List<WordRecord>> {
    override fun read(buf: ByteBuffer): List<WordRecord> {
        val len = buf.getInt()
        return List<WordRecord>(len) {
            
            FfiConverterTypeWordRecord.read(buf)
            
        }
    }

    override fun allocationSize(value: List<WordRecord>): ULong {
        val sizeForLength = 4UL
        // For an empty list the map yields nothing, so the result is just the 4 bytes of the
        // prefix.
        val sizeForItems = value.map { FfiConverterTypeWordRecord.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<WordRecord>, buf: ByteBuffer) {
        // The count must precede the records because read relies on it to know how many to decode.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeWordRecord.write(it, buf)
        }
    }
}
