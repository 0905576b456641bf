package uniffi.mcut_ffi

// Releases a callback-interface handle
internal interface UniffiCallbackInterfaceFree : com.sun.jna.Callback {
    /**
     * Returns nothing, so any failure surfaces only as InternalException.
     */
    @Throws(InternalException::class)
    public fun callback(`handle`: Long)
}
