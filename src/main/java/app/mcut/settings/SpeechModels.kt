package app.mcut.settings

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.work.WorkInfo
import uniffi.mcut_ffi.SpeechModelRecord

private const val TAG = "mcut"

/** Whether this device is online now, and whether it is on an unmetered connection. */
internal data class NetworkNow(val connected: Boolean, val unmetered: Boolean) {
    companion object {
        @Suppress("DEPRECATION")
        fun of(context: Context): NetworkNow = runCatching {
            val caps = context.getSystemService(ConnectivityManager::class.java)?.getNetworkCapabilities(
                context.getSystemService(ConnectivityManager::class.java)?.activeNetwork,
            )
            // No active network, or no capabilities for it, reads as offline.
            if (caps == null) NetworkNow(connected = false, unmetered = false) else
                NetworkNow(
                    connected = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                    unmetered = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
                )
        }.getOrDefault(NetworkNow(connected = true, unmetered = false))

        fun of(caps: NetworkCapabilities): NetworkNow = NetworkNow(
            connected = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
            unmetered = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
        )
    }
}

/**
 * The device's connectivity, live: seeded once, then updated as it changes. A failure to register or
 * unregister the callback is ignored, and the seeded value stays.
 */
@Composable
internal fun rememberNetwork(): NetworkNow {
    val context = LocalContext.current
    val now = remember { mutableStateOf(NetworkNow.of(context)) }
    // Keyed on Unit, so the callback is registered once and unregistered when this leaves
    // composition.
    DisposableEffect(Unit) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // Callbacks arrive off the main thread; the state is updated on the main thread.
        val main = android.os.Handler(android.os.Looper.getMainLooper())
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                // Capabilities are read on the callback thread; only the finished value is posted.
                val next = NetworkNow.of(caps)
                main.post { now.value = next }
            }
            override fun onLost(network: Network) {
                // Rebuilds the whole state from the system rather than assuming offline.
                main.post { now.value = NetworkNow.of(context) }
            }
        }
        runCatching { manager?.registerDefaultNetworkCallback(cb) }
        onDispose { runCatching { manager?.unregisterNetworkCallback(cb) } }
    }
    return now.value
}

/**
 * What one model row shows, and which control it invites.
 *
 * `Ready` means [CaptionsEngine.isReady] accepts the model.
 */
internal fun modelState(
    context: Context,
    model: SpeechModelRecord,
    work: WorkInfo?,
    network: NetworkNow,
): ModelState {
    if (work != null && !work.state.isFinished) {
        // A job that is not running yet reports what it is waiting on.
        if (work.state != WorkInfo.State.RUNNING) {
            // The metered check comes first, so an offline device whose job needs an unmetered
            // network reports metered.
            if (work.constraints.requiredNetworkType == androidx.work.NetworkType.UNMETERED &&
                !network.unmetered
            ) return ModelState.Waiting(wifi = true)
            if (!network.connected) return ModelState.Waiting(wifi = false)
        }
        // Without published progress, the bytes already on disk are reported.
        val done = work.progress.getLong("done", -1L)
            .takeIf { it >= 0 }?.toULong()
            ?: ModelDownloads.downloaded(context, model)
        return ModelState.Downloading(
            if (model.sizeBytes == 0uL) 0f else (done.toDouble() / model.sizeBytes.toDouble()).toFloat()
        )
    }
    // Checked only after any unfinished job, so a running download never shows Ready.
    if (CaptionsEngine.isReady(context, model.id)) return ModelState.Ready
    if (work?.state == WorkInfo.State.FAILED) {
        val data = work.outputData
        val broken = data.getBoolean("broken", false)
        // Zero or negative means no space shortage was recorded.
        val noSpace = data.getLong("noSpace", 0L).takeIf { it > 0 }?.toULong()
        // A failure is put down to the network only when it is neither broken nor out of space.
        return ModelState.Missing(broken = broken, noSpace = noSpace, failed = !broken && noSpace == null)
    }
    return ModelState.Missing()
}
