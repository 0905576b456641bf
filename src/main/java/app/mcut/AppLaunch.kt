package app.mcut

import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.mcut.record.RecordMode

/**
 * One-shot launch/"new" requests taken from incoming intents.
 */
object AppLaunch {
    sealed interface Request {
        data object NewProject : Request

        data class NewProjectWith(val uri: Uri) : Request

        data class Record(val mode: RecordMode) : Request
    }

    const val EXTRA_SHORTCUT = "mcutShortcut"
    private const val NEW_PROJECT = "newProject"
    private const val RECORD_SCREEN = "recordScreen"
    private const val RECORD_AUDIO = "recordAudio"

    private const val ACTION_NEW_PROJECT = "app.mcut.action.NEW_PROJECT"
    private const val ACTION_RECORD_SCREEN = "app.mcut.action.RECORD_SCREEN"
    private const val ACTION_RECORD_AUDIO = "app.mcut.action.RECORD_AUDIO"

    /**
     * The latest request the current screen still has to consume.
     */
    var request by mutableStateOf<Request?>(null)

    /**
     * Read a share or launcher request and erase the extra it came in, so it is
     * not taken again. A launcher action without the extra maps to a shortcut.
     * Unknown actions and shortcuts are ignored.
     */
    fun take(intent: Intent?) {
        val intent = intent ?: return
        // A shared URI wins over any shortcut in the same intent, and the early return leaves the
        // shortcut extra in place.
        intent.getStringExtra("mcutNewProjectWith")?.let {
            request = Request.NewProjectWith(Uri.parse(it))
            intent.removeExtra("mcutNewProjectWith"); return
        }
        val queuedShortcut = intent.getStringExtra(EXTRA_SHORTCUT)
        // An explicit shortcut extra takes precedence over the intent action; both resolve to the
        // same three shortcut strings.
        val shortcut = queuedShortcut ?: when (intent.action) {
            ACTION_NEW_PROJECT -> NEW_PROJECT
            ACTION_RECORD_SCREEN -> RECORD_SCREEN
            ACTION_RECORD_AUDIO -> RECORD_AUDIO
            else -> null
        } ?: return
        // An unknown shortcut returns before assigning, so an earlier unconsumed request survives
        // and the extra is not removed.
        request = when (shortcut) {
            NEW_PROJECT -> Request.NewProject
            RECORD_SCREEN -> Request.Record(RecordMode.Screen)
            RECORD_AUDIO -> Request.Record(RecordMode.Audio)
            else -> return
        }
        // Consume the shortcut extra only after a known request has been captured.
        intent.removeExtra(EXTRA_SHORTCUT)
    }
}
