package uniffi.mcut_ffi

import com.sun.jna.Pointer
import com.sun.jna.Structure

// Bytes owned by the Kotlin side, lent to a native call: an Int length and a pointer.
@Structure.FieldOrder("len", "data")
open class ForeignBytes : Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}
