package uniffi.mcut_ffi

// Callback function to call when a Rust future completes.
internal interface UniffiForeignFutureCompleteVoid : com.sun.jna.Callback {
    /**
     * Even with no return value, the by-value result still carries a call status.
     */
    public fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultVoid.UniffiByValue,) 
}
