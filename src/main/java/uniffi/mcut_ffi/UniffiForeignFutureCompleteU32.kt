package uniffi.mcut_ffi

// Callback function to call when a Rust future completes.
internal interface UniffiForeignFutureCompleteU32 : com.sun.jna.Callback {
    /**
     * result is a by-value struct, copied into each call.
     */
    public fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultU32.UniffiByValue,) 
}
