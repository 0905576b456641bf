/*
 * Reads and writes lists of SceneFrame as an Int count followed by the elements, each handled by
 * FfiConverterTypeSceneFrame, and reports the byte size that write will fill.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSceneFrame: FfiConverterRustBuffer<List<SceneFrame>> {
    override fun read(buf: ByteBuffer): List<SceneFrame> {
        val len = buf.getInt()
        // List(len) runs this reader once per index, in order, so elements are taken from buf one
        // after another; a negative count makes List throw IllegalArgumentException.
        return List<SceneFrame>(len) {
            FfiConverterTypeSceneFrame.read(buf)
        }
    }

    override fun allocationSize(value: List<SceneFrame>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSceneFrame.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SceneFrame>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSceneFrame.write(it, buf)
        }
    }
}
