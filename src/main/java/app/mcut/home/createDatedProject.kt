package app.mcut.home

import app.mcut.ProjectStore
import uniffi.mcut_ffi.NewMedia
import uniffi.mcut_ffi.formatDate
import java.util.TimeZone

/** Creates a 9:16 project named after the current local date and returns its id. */
internal fun createDatedProject(store: ProjectStore, locale: String, items: List<NewMedia>): String {
    // Both arguments are in seconds; getOffset(now) includes daylight saving at this instant, so
    // 3_600_000 ms becomes 3600.
    val now = System.currentTimeMillis()
    val name = formatDate(now / 1000, TimeZone.getDefault().getOffset(now) / 1000, locale)
    return store.create(name, "9:16", items)
}
