/*
 * Encodes lists of AssistantModel as a count-prefixed sequence in a byte buffer and decodes them
 * back, leaving each element to FfiConverterTypeAssistantModel.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeAssistantModel: FfiConverterRustBuffer<List<AssistantModel>> {
    override fun read(buf: ByteBuffer): List<AssistantModel> {
        val len = buf.getInt()
        // Elements are decoded in order from the buffer's current position, so each read starts
        // where the previous model ended.
        return List<AssistantModel>(len) {
            FfiConverterTypeAssistantModel.read(buf)
        }
    }

    override fun allocationSize(value: List<AssistantModel>): ULong {
        val sizeForLength = 4uL
        val sizeForItems = value.map { FfiConverterTypeAssistantModel.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<AssistantModel>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeAssistantModel.write(it, buf)
        }
    }
}
