/*
 * Reads and writes lists of ToolEntry as a 4-byte count followed by each entry, using
 * FfiConverterTypeToolEntry for every element.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeToolEntry: FfiConverterRustBuffer<List<ToolEntry>> {
    override fun read(buf: ByteBuffer): List<ToolEntry> {
        // The list is sized from this prefix before any entry is read, so the prefix must equal
        // the number of entries that follow.
        val len = buf.getInt()
        return List<ToolEntry>(len) {
            
            FfiConverterTypeToolEntry.read(buf)
            
        }
    }

    override fun allocationSize(value: List<ToolEntry>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeToolEntry.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ToolEntry>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeToolEntry.write(it, buf)
        }
    }
}
