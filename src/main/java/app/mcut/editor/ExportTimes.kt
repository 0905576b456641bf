package app.mcut.editor

import android.content.Context
import uniffi.mcut_ffi.exportSpeedsAfter

/**
 * How fast this phone exported before, kept for the export's time estimate: the core's speed
 * figures ([exportSpeedsAfter]), stored between runs.
 */
internal object ExportTimes {
    private const val PREFS = "exportTimes"
    private const val SPEEDS = "speeds"

    fun speeds(context: Context): List<Double> =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SPEEDS, null)
            ?.split(',')?.mapNotNull { it.toDoubleOrNull() }.orEmpty()

    /** Takes in a finished export: [seconds] of work for [frames] frames of [width]×[height]. */
    fun record(context: Context, seconds: Double, frames: Int, width: Int, height: Int) {
        val speeds = exportSpeedsAfter(speeds(context), seconds, frames.toULong(), width.toUInt(), height.toUInt())
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(SPEEDS, speeds.joinToString(",")).apply()
    }
}
