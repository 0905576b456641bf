/*
 * Builds the vtable native code uses to call Kotlin SpeechProgress objects by handle. register
 * hands it to the library, free and clone act on the handle map, and progress forwards a Double
 * and writes back a Boolean.
 */
package uniffi.mcut_ffi

import com.sun.jna.ptr.ByteByReference

// The vtable of callbacks through which Rust calls into a SpeechProgress implementation.
internal object uniffiCallbackInterfaceSpeechProgress {
    internal var vtable: UniffiVTableCallbackInterfaceSpeechProgress.UniffiByValue
    /**
     * The vtable is built once, when this object initializes, so every call to register passes the
     * same instance.
     */
    init {vtable = UniffiVTableCallbackInterfaceSpeechProgress.UniffiByValue(uniffiFree,uniffiClone,progress,)}

    internal fun register(lib: UniffiLib) {
        lib.uniffi_mcut_ffi_fn_init_callback_vtable_speechprogress(vtable)
    }
    
    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeSpeechProgress.handleMap.remove(handle)
        }
    }
    
    internal object uniffiClone : UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            return FfiConverterTypeSpeechProgress.handleMap.clone(handle)
        }
    }
    
    internal object progress : UniffiCallbackInterfaceSpeechProgressMethod0 {
        override fun callback(
                uniffiHandle: Long,
                done: Double,
                uniffiOutReturn: ByteByReference,
                uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeSpeechProgress.handleMap.get(uniffiHandle)
            val makeCall = { -> uniffiObj.progress(FfiConverterDouble.lift(done)) }
            val writeReturn = { value: kotlin.Boolean -> uniffiOutReturn.setValue(FfiConverterBoolean.lower(value)) }
            try {
                // Any Exception thrown by progress is caught here, so it does not unwind into
                // native code, but a Throwable that is not an Exception still propagates.
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report an unexpected error to Rust, carrying the stack trace as its message
                val message = try {
                    e.stackTraceToString()
                } catch (e1: Throwable) {
                    ""
                }
                // Code 2 marks an unexpected error and the message becomes an error buffer for
                // native code to read, while the out value is left unset.
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }
    
}
