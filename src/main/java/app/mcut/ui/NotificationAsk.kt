package app.mcut.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Tracks, per occasion, whether notification permission has been asked for. It never prompts by
 * itself.
 */
object NotificationAsk {
    /**
     * These keys are stored values; renaming one makes that occasion ask again.
     */
    private const val PREFS = "export"
    const val MODEL_DOWNLOAD = "askedNotificationsForModels"
    const val RECORDING = "askedNotificationsForRecording"
    const val EXPORT = "askedNotifications"

    /** True on API 33+ while notifications are not granted and this occasion has not been asked yet. */
    fun needed(context: Context, occasion: String): Boolean {
        // Below API 33 notifications need no runtime permission, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) return false
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(occasion, false)
    }

    fun asked(context: Context, occasion: String) {
        // apply writes to disk later, but a later read through needed sees the flag at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(occasion, true).apply()
    }
}
