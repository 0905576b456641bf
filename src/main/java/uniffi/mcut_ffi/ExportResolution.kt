package uniffi.mcut_ffi

/**
 * An export resolution preset: its id and display label.
 */
data class ExportResolution (
    /**
     * The stable id of the preset.
     */
    var `id`: String, 
    /**
     * The label shown for the preset.
     */
    var `label`: String
) {
    /**
     * As a data class, equals and hashCode compare both id and label.
     */
    companion object
}
