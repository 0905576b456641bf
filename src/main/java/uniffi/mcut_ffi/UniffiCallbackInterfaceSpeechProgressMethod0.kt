/*
 * A JNA callback that takes a handle and a progress value, and returns a byte through an
 * out-reference plus a status struct.
 */
package uniffi.mcut_ffi

import com.sun.jna.Callback
import com.sun.jna.ptr.ByteByReference

internal interface UniffiCallbackInterfaceSpeechProgressMethod0 : Callback {
    public fun callback(
        `uniffiHandle`: Long,
        `done`: Double,
        `uniffiOutReturn`: ByteByReference,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
