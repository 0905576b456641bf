/*
 * Encodes an AssistantModel as id, then titleKey, then the isDefault flag. The two strings sit
 * back to back, each with its own length prefix, so swapping their order in only one method would
 * silently exchange them.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterTypeAssistantModel: FfiConverterRustBuffer<AssistantModel> {
    override fun read(buf: ByteBuffer): AssistantModel {
        return AssistantModel(
            id = FfiConverterString.read(buf),
            titleKey = FfiConverterString.read(buf),
            isDefault = FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: AssistantModel) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.titleKey) +
            FfiConverterBoolean.allocationSize(value.isDefault)
    )

    override fun write(value: AssistantModel, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            FfiConverterString.write(value.titleKey, buf)
            FfiConverterBoolean.write(value.isDefault, buf)
    }
}
