package uniffi.mcut_ffi

/**
 * The outcome of one edit: the new revision, the ids it created, the duration and the changed count.
 */
data class EditResult (
    var `revision`: kotlin.ULong, 
    var `createdIds`: List<kotlin.String>, 
    var `durationSeconds`: kotlin.Double, 
    var `changed`: kotlin.UInt
) {
    companion object
}
