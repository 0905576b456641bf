/*
 * Converts SceneFrame as sourceSeconds followed by the rgba byte array; the array's size depends
 * on its content, so allocationSize is computed per frame, and read must consume fields in write's
 * order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSceneFrame : FfiConverterRustBuffer<SceneFrame> {
    override fun read(buf: ByteBuffer): SceneFrame {
        return SceneFrame(
            FfiConverterDouble.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    override fun allocationSize(value: SceneFrame) = (
            FfiConverterDouble.allocationSize(value.sourceSeconds) +
            FfiConverterByteArray.allocationSize(value.rgba)
    )

    override fun write(value: SceneFrame, buf: ByteBuffer) {
            FfiConverterDouble.write(value.sourceSeconds, buf)
            FfiConverterByteArray.write(value.rgba, buf)
    }
}
