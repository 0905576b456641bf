/*
 * Models native-side failures as a sealed exception with four value-only variants, each building
 * its message from its own fields. The companion lifts a native error buffer into a variant, and
 * key() sends the error back across the boundary.
 */
package uniffi.mcut_ffi

/**
 * The error the FFI exposes to the UI layer, as structured variants carrying only values.
 */
sealed class CoreException: kotlin.Exception() {
    
    class Refused(
        val `key`: kotlin.String, 
        val `reason`: kotlin.String
    ) : CoreException() {
        override val message
            get() = "key=${ `key` }, reason=${ `reason` }"
    }
    
    
    class Conflict(
        val `expected`: kotlin.ULong, 
        val `actual`: kotlin.ULong
    ) : CoreException() {
        /**
         * The message lists both counts, for example expected=3, actual=5.
         */
        override val message
            get() = "expected=${ `expected` }, actual=${ `actual` }"
    }
    
    
    class Invalid(
        val `reason`: kotlin.String
    ) : CoreException() {
        override val message
            get() = "reason=${ `reason` }"
    }
    
    
    class Rejected(
        val `reason`: kotlin.String
    ) : CoreException() {
        override val message
            get() = "reason=${ `reason` }"
    }
    

    /**
     * Asks the native core for this error's key.
     */
    fun `key`(): kotlin.String {
        // Lowers this error, calls native code with a status slot, and lifts the returned string.
        return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_coreerror_key(
        FfiConverterTypeCoreError.lower(this), _status)
}
        )
    }
    
    

    /**
     * Acts as the error handler for status-checked native calls.
     */
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<CoreException> {
        override fun lift(error_buf: RustBuffer.ByValue): CoreException = FfiConverterTypeCoreError.lift(error_buf)
    }

    
}
