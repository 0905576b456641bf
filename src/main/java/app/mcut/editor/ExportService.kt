/*
 * Runs an export's foreground service and all its notifications from the companion. start stores
 * the Stop callback and launches the service, and onStartCommand then either promotes it with the
 * progress notification or runs that callback. progress replaces that notification under the same
 * id, and stop clears the callback before ending the service. The export's calls and the service
 * share two volatile fields, onStop and shown. ended posts a separate result notification under
 * its own id, which the next start removes.
 */
package app.mcut.editor

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.ui.notificationIcon

/**
 * Keeps the app running while an export works: a foreground service whose notification shows
 * the progress and has a Stop action, which ends the export through the callback [start] took.
 */
class ExportService : Service() {
    /**
     * Only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The Stop action's PendingIntent delivers an intent with this action; if stop has already
        // cleared the callback, nothing runs.
        if (intent?.action == STOP) {
            // The export's cancel stops this service.
            onStop?.invoke()
        } else {
            // A service launched through ContextCompat.startForegroundService, as start does, has
            // to promote itself like this soon after starting; the data-sync type goes with that
            // promotion.
            ServiceCompat.startForeground(this, ONGOING, ongoing(this, shown), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        }
        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Removes the progress notification together with the foreground state; the result
        // notification has another id and stays.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    companion object {
        private const val STOP = "app.mcut.export.STOP"
        private const val CHANNEL = "export"
        /**
         * The two ids differ, so the progress and result notifications never replace each other.
         */
        private const val ONGOING = 0x7100
        private const val RESULT = 0x7101

        /** What the Stop action runs; null while no export runs. */
        @Volatile
        private var onStop: (() -> Unit)? = null

        /** The last percent shown, so the notification a late start puts up isn't behind. */
        @Volatile
        private var shown = 0

        fun start(context: Context, onStop: () -> Unit) {
            // Stored before the service starts, so a Stop tap on its first notification already
            // finds it.
            this.onStop = onStop
            shown = 0
            // Removes the previous export's result notification.
            NotificationManagerCompat.from(context).cancel(RESULT)
            ContextCompat.startForegroundService(context, Intent(context, ExportService::class.java))
        }

        /**
         * percent is passed to setProgress against a maximum of 100, so 0 to 100 fills the bar.
         */
        fun progress(context: Context, percent: Int) {
            shown = percent
            // Without the notification right nothing shows; the export goes on.
            runCatching { NotificationManagerCompat.from(context).notify(ONGOING, ongoing(context, percent)) }
        }

        fun stop(context: Context) {
            // Cleared before stopService, so a Stop intent still on its way finds no callback.
            onStop = null
            context.stopService(Intent(context, ExportService::class.java))
        }

        /** Tells how the export ended, for when the app isn't on screen. */
        fun ended(context: Context, success: Boolean) {
            // Creating a channel that already exists does not add a second one, so this runs on
            // every call.
            channel(context)
            val notification = NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(notificationIcon(context, McutIcons.film))
                .setContentTitle(context.getString(if (success) R.string.export_done else R.string.export_failed_notification))
                .apply { if (!success) setContentText(context.getString(R.string.export_failed)) }
                .setAutoCancel(true)
                .setContentIntent(openApp(context))
                .build()
            // A refused notify is ignored here too.
            runCatching { NotificationManagerCompat.from(context).notify(RESULT, notification) }
        }

        /**
         * Low importance: the channel posts without sound.
         */
        private fun channel(context: Context) = NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.export_title))
                .setShowBadge(false).build(),
        )

        /** A tap opens the app where it was. */
        private fun openApp(context: Context): PendingIntent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            ?.let { PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE) }

        /**
         * setOngoing keeps it from being swiped away, and setOnlyAlertOnce with setSilent keeps
         * each percent update quiet. Its Stop action starts this service with the STOP action,
         * which onStartCommand routes to onStop.
         */
        private fun ongoing(context: Context, percent: Int): Notification {
            channel(context)
            return NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(notificationIcon(context, McutIcons.film))
                .setContentTitle(context.getString(R.string.export_notification))
                .setProgress(100, percent, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(true)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setContentIntent(openApp(context))
                .addAction(
                    0,
                    context.getString(R.string.export_stop),
                    PendingIntent.getService(
                        context, 0, Intent(context, ExportService::class.java).setAction(STOP), PendingIntent.FLAG_IMMUTABLE,
                    ),
                )
                .build()
        }
    }
}
