/*
 * Reads the active network's capabilities into two flags: connected needs internet and validated
 * capabilities, and unmetered also needs not-metered, so unmetered is never true while connected
 * is false.
 */
package app.mcut.settings

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** What the network allows right now. */
data class NetworkNow(val connected: Boolean, val unmetered: Boolean) {
    companion object {
        fun of(context: Context): NetworkNow {
            // With no connectivity service, both flags come back true rather than reporting the
            // device offline.
            val manager = context.getSystemService(ConnectivityManager::class.java)
                ?: return NetworkNow(connected = true, unmetered = true)
            // No active network gives null capabilities, which the other `of` reads as offline.
            return of(manager.getNetworkCapabilities(manager.activeNetwork))
        }

        fun of(capabilities: NetworkCapabilities?): NetworkNow {
            val online = capabilities != null
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            return NetworkNow(connected = online, unmetered = online
                    && capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) == true)
        }
    }
}
