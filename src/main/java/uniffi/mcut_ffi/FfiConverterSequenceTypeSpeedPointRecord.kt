/*
 * Encodes a list of SpeedPointRecord values to and from a byte buffer as a four-byte element count
 * followed by each element in order, handing every element to FfiConverterTypeSpeedPointRecord.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSpeedPointRecord: FfiConverterRustBuffer<List<SpeedPointRecord>> {
    override fun read(buf: ByteBuffer): List<SpeedPointRecord> {
        // The element count comes first, and a negative count makes the List construction throw.
        val len = buf.getInt()
        return List<SpeedPointRecord>(len) {
            
            FfiConverterTypeSpeedPointRecord.read(buf)
            
        }
    }

    override fun allocationSize(value: List<SpeedPointRecord>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSpeedPointRecord.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SpeedPointRecord>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSpeedPointRecord.write(it, buf)
        }
    }
}
