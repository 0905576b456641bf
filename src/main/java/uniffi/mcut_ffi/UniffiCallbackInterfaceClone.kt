package uniffi.mcut_ffi

// Clones a callback-interface handle, returning the new handle
internal interface UniffiCallbackInterfaceClone : com.sun.jna.Callback {
    /**
     * Each handle returned here is separate and needs its own release through the free callback.
     */
    @Throws(InternalException::class)
    public fun callback(`handle`: Long): Long
}
