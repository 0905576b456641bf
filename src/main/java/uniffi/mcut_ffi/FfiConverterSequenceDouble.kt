/*
 * Encodes a List<Double> as a 4-byte Int count followed by each element in order through
 * FfiConverterDouble, and decodes it the same way.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceDouble: FfiConverterRustBuffer<List<Double>> {
    override fun read(buf: ByteBuffer): List<Double> {
        // A negative count read here makes List throw IllegalArgumentException, and a count of
        // zero gives an empty list.
        val len = buf.getInt()
        return List(len) {
            FfiConverterDouble.read(buf)
        }
    }

    override fun allocationSize(value: List<Double>): ULong {
        val sizeForLength = 4uL
        val sizeForItems = value.map { FfiConverterDouble.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Double>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterDouble.write(it, buf)
        }
    }
}
