/*
 * Writes exported data to the picked file on the IO dispatcher, stores a failure key in
 * exportFailed if the write throws, then clears exporting.
 */
package app.mcut.account

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Writes the exported data to the picked file off the main thread. */
suspend fun saveExport(
    context: Context,
    uri: Uri,
    data: String,
    exportFailed: MutableState<String?>,
    exporting: MutableState<Boolean>,
) {
    try {
        withContext(Dispatchers.IO) { writeExportFile(context, uri, data) }
    } catch (e: Exception) {
        Log.w("mcut", "can't save the account export", e)
        exportFailed.value = failureKeyOrOther(e)
    }
    // Reached after both a successful write and a caught failure, so the exporting flag is cleared
    // either way.
    exporting.value = false
}
