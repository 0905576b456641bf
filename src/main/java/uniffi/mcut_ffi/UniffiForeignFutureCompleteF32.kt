package uniffi.mcut_ffi

// Callback function to call when a Rust future completes.
internal interface UniffiForeignFutureCompleteF32 : com.sun.jna.Callback {
    /**
     * result is passed by value, so JNA copies a Float and a status into the call.
     */
    public fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultF32.UniffiByValue,) 
}
