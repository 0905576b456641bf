/*
 * Serializes a list of LayerFrameRecord as a four-byte count and then each record in order, so a
 * reader must take the count before any records.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterSequenceTypeLayerFrameRecord : FfiConverterRustBuffer<List<LayerFrameRecord>> {
    override fun read(buf: ByteBuffer): List<LayerFrameRecord> {
        val len = buf.getInt()
        return List<LayerFrameRecord>(len) {
            FfiConverterTypeLayerFrameRecord.read(buf)
        }
    }

    override fun allocationSize(value: List<LayerFrameRecord>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeLayerFrameRecord.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<LayerFrameRecord>, buf: ByteBuffer) {
        // Writing in list order mirrors read, which rebuilds the list by index from the same
        // sequence.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeLayerFrameRecord.write(it, buf)
        }
    }
}
