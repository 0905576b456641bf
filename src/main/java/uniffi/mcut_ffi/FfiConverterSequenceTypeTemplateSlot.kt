/*
 * Converts List<TemplateSlot> through a byte buffer as a 4-byte count followed by the elements in
 * list order, each handled by FfiConverterTypeTemplateSlot.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeTemplateSlot: FfiConverterRustBuffer<List<TemplateSlot>> {
    override fun read(buf: ByteBuffer): List<TemplateSlot> {
        val len = buf.getInt()
        return List<TemplateSlot>(len) {
            
            FfiConverterTypeTemplateSlot.read(buf)
            
        }
    }

    override fun allocationSize(value: List<TemplateSlot>): ULong {
        // The length prefix is always counted, so an empty list needs exactly 4 bytes.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeTemplateSlot.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TemplateSlot>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            // Writing in list order matches the order in which read rebuilds the list.
            FfiConverterTypeTemplateSlot.write(it, buf)
        }
    }
}
