/*
 * Encodes a list of DockTool as a four-byte count and then each tool in list order, and decodes it
 * back the same way through FfiConverterTypeDockTool.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterSequenceTypeDockTool : FfiConverterRustBuffer<List<DockTool>> {
    override fun read(buf: ByteBuffer): List<DockTool> {
        val len = buf.getInt()
        return List<DockTool>(len) {
            FfiConverterTypeDockTool.read(buf)
        }
    }

    override fun allocationSize(value: List<DockTool>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeDockTool.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DockTool>, buf: ByteBuffer) {
        // The count goes first so read knows how many elements to decode, and an empty list writes
        // only this count.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeDockTool.write(it, buf)
        }
    }
}
