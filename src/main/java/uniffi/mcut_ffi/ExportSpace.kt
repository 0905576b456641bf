package uniffi.mcut_ffi

/**
 * Whether an export fits in the available space, and how many bytes it needs.
 */
data class ExportSpace (
    /**
     * Whether the export fits.
     */
    var `fits`: Boolean, 
    /**
     * The bytes the export needs.
     */
    var `neededBytes`: ULong, 
    /**
     * `neededBytes` formatted for display.
     */
    var `neededText`: String
) {
    /**
     * The fields are var, so changing neededBytes does not update neededText.
     */
    companion object
}
