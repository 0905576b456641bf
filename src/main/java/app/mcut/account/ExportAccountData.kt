package app.mcut.account

import android.net.Uri
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetches the data export off the main thread, keeps it in [exportData] and
 * then launches [onSaved] to pick the file it goes into. */
suspend fun exportAccountData(
    onSaved: ManagedActivityResultLauncher<String, Uri?>,
    api: ServerApi,
    exportData: MutableState<String?>,
    exportFailed: MutableState<String?>,
    exporting: MutableState<Boolean>,
) {
    try {
        // Stored before the picker launches so the picked file's result handler can read the
        // export.
        exportData.value = withContext(Dispatchers.IO) { exportDataTask(api) }
        onSaved.launch("mcut-data.json")
    } catch (e: Exception) {
        Log.w("mcut", "account export failed", e)
        // A rejected session ends in sign-out instead of an error message.
        if (e.isSignedOut()) {
            Account.tokenRejected()
        } else {
            exportFailed.value = failureKeyOrOther(e)
        }
        // Cleared only on failure; after a successful fetch the flag stays set until saveExport
        // finishes.
        exporting.value = false
    }
}
