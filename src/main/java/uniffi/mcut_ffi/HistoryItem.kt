package uniffi.mcut_ffi

/**
 * One undo step: its label, an optional title key and who made it.
 */
data class HistoryItem (
    var `label`: kotlin.String, 
    var `titleKey`: kotlin.String?, 
    var `actor`: kotlin.String
) {
    companion object
}
