package uniffi.mcut_ffi

// Callback function to call when a Rust future completes.
internal interface UniffiForeignFutureCompleteI16 : com.sun.jna.Callback {
    /**
     * result arrives as a by-value struct, so changes to it stay local.
     */
    public fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultI16.UniffiByValue,) 
}
