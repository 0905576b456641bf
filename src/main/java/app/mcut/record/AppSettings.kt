package app.mcut.record

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

/** Opens the system's details page for this app, where a refused permission can be granted. */
fun openAppSettings(context: Context) {
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context.packageName, null),
    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // No activity may handle the intent. That is logged, not thrown.
    runCatching { context.startActivity(intent) }
        .onFailure { Log.w("mcut.record", "no settings page for the app", it) }
}

/** The host activity, behind any theme/locale wrappers the call site put between. */
fun Context.activity(): Activity? {
    var context: Context = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    // Reached when the wrapper chain ends without an Activity, as with the application context.
    return null
}

/**
 * True when the host activity reports no rationale to show for [permission]. That is the case
 * once a refusal is final, but also before the first ask, so only a check made after a refusal
 * means the permission was refused for good.
 */
fun Context.refusedForGood(permission: String): Boolean {
    val host = activity() ?: return false
    return !host.shouldShowRequestPermissionRationale(permission)
}
