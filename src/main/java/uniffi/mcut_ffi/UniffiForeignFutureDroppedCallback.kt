package uniffi.mcut_ffi

// Callback invoked with the handle of a dropped foreign future
internal interface UniffiForeignFutureDroppedCallback : com.sun.jna.Callback {
    /**
     * Returns nothing; the handle alone identifies what was dropped.
     */
    public fun callback(`handle`: Long) 
}
