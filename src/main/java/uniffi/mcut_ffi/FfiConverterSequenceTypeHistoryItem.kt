/*
 * Reads and writes a list of HistoryItem as a four-byte count followed by each item's encoding,
 * relying on FfiConverterTypeHistoryItem for every element.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterSequenceTypeHistoryItem : FfiConverterRustBuffer<List<HistoryItem>> {
    override fun read(buf: ByteBuffer): List<HistoryItem> {
        val len = buf.getInt()
        return List<HistoryItem>(len) {
            FfiConverterTypeHistoryItem.read(buf)
        }
    }

    override fun allocationSize(value: List<HistoryItem>): ULong {
        val sizeForLength = 4UL
        // The total adds up each item's own size, so items of different lengths are counted
        // exactly.
        val sizeForItems = value.map { FfiConverterTypeHistoryItem.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<HistoryItem>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeHistoryItem.write(it, buf)
        }
    }
}
