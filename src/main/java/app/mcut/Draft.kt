package app.mcut

import java.io.File

import uniffi.mcut_ffi.ProjectInfo

/**
 * One saved project the launcher can reopen. Equality is structural.
 */
data class Draft(
    val id: String,
    val info: ProjectInfo,
    val savedAtMillis: Long,
    val cover: File?,
    val durationLabel: String,
    val savedLabel: String,
    /**
     * The account-sync tracking record, or null for a project without one.
     */
    val sync: SyncRecord? = null,
    /**
     * The project template's slot count; 0 by default.
     */
    val templateSlots: Int = 0,
) {
    /** A project whose sync record has a finished value. */
    val isAiProject: Boolean get() = sync?.finished != null
}
