package app.mcut.settings

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.util.Log

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.ui.notificationIcon

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

import uniffi.mcut_ffi.SpeechModelFileRecord
import uniffi.mcut_ffi.SpeechModelRecord
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.speechModelBrokenFiles

// downloads a speech model in the background: file by file through
// *.part, then a check of the files in the core
class ModelDownloadWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val record = CaptionsEngine.models.firstOrNull { it.id == modelId }
            ?: return Result.failure()
        val folder = CaptionsEngine.folder(applicationContext, record.id)

        // a failed download leaves nothing behind
        fun failure(folder: File, data: Data = workDataOf()): Result {
            // Deleting the whole folder also drops every .part, so the next download starts from
            // nothing.
            folder.deleteRecursively()
            return Result.failure(data)
        }

        return try {
            folder.mkdirs()
            ModelDownloads.missingSpace(applicationContext, record)?.let { short ->
                Log.w("mcut", "speech model ${record.id}: not enough space for ${short / 1_000_000UL} MB")
                // This return leaves doWork from inside the inline let; the missing byte count
                // goes out as a Long.
                return failure(
                    folder, workDataOf(NO_SPACE to short.toLong()),
                )
            }
            // without the foreground service the download still goes on,
            // only without the notification
            runCatching { setForeground(foregroundInfo(record, 0)) }.onFailure { withoutService ->
                Log.i("mcut", "speech model ${record.id}: downloading without the foreground service ($withoutService)")
            }
            val started = System.currentTimeMillis()
            var done = 0UL
            for (file in record.files) {
                val final = File(folder, file.name)
                // Only the size is compared here; contents are judged later by
                // speechModelBrokenFiles.
                if (final.length().toULong() == file.sizeBytes) {
                    done += file.sizeBytes
                    continue
                }
                final.delete() // a file of the wrong size is fetched again
                val part = File(folder, file.name + ".part")
                // Progress counts the finished files plus the bytes of this one, so it rises
                // across the whole model.
                fetch(file, part) { bytes -> report(record, done + bytes) }
                // the part settles into its final name only once the size is
                // fully there — that way an interrupted download is never
                // taken for a finished one
                if (!part.renameTo(final)) {
                    // A failed rename is retried like any IOException, and the complete part is
                    // reused.
                    throw IOException("can't keep ${file.name}")
                }
                done += file.sizeBytes
            }
            // Forced so the final total reaches the observers even within REPORT_MS of the last
            // update.
            report(record, record.sizeBytes, force = true)
            Log.i(
                "mcut",
                "speech model ${record.id}: ${record.sizeBytes / 1_000_000UL} MB downloaded in " +
                    "${System.currentTimeMillis() - started} ms",
            )
            val checked = System.currentTimeMillis()
            val broken = withContext(Dispatchers.IO) { speechModelBrokenFiles(record.id, folder.path) }
            Log.i("mcut", "speech model ${record.id}: checked in ${System.currentTimeMillis() - checked} ms, broken: $broken")
            // Broken files remove the whole folder, including the files that passed.
            if (broken.isNotEmpty()) {
                // no retry for broken files
                failure(folder, workDataOf(BROKEN to true))
            } else {
                Result.success()
            }
        } catch (failure: HttpStatus) {
            Log.w("mcut", "speech model ${record.id}: HTTP ${failure.code}")
            // only server errors are retried
            if (failure.code >= 500 && runAttemptCount < MAX_ATTEMPTS) {
                Result.retry()
            } else {
                failure(folder)
            }
        } catch (failure: IOException) {
            Log.w("mcut", "speech model ${record.id}: download stopped ($failure)")
            // a retry goes on from the .part
            if (runAttemptCount < MAX_ATTEMPTS) Result.retry() else failure(folder)
        } catch (cancellation: CancellationException) {
            // the folder goes only when the app cancelled the work; any other
            // stop keeps the part so the download continues from that spot
            if (stopReason == WorkInfo.STOP_REASON_CANCELLED_BY_APP) {
                folder.deleteRecursively()
            }
            // Rethrown so WorkManager sees a cancellation rather than a result.
            throw cancellation
        } catch (failure: Exception) {
            Log.w("mcut", "speech model ${record.id}: download failed", failure)
            failure(folder)
        }
    }

    // the download goes on from the size of the .part when the server
    // honours the range; otherwise — or when the part is larger than
    // necessary — it starts over from the beginning
    private suspend fun fetch(file: SpeechModelFileRecord, part: File, progress: suspend (ULong) -> Unit) {
        withContext(Dispatchers.IO) {
            var got = part.length().toULong()
            if (got > file.sizeBytes) {
                part.delete()
                got = 0UL
            }
            // A part that is already complete needs no request; the caller still renames it.
            if (got == file.sizeBytes) return@withContext
            val connection = URL(file.url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (got > 0UL) connection.setRequestProperty("Range", "bytes=$got-")
            try {
                val append = when (val code = connection.responseCode) {
                    // A 206 is appended only when its Content-Range starts where the part ends,
                    // e.g. "bytes 1000-" for a 1000-byte part; any other range rewrites the part
                    // from zero.
                    HttpURLConnection.HTTP_PARTIAL -> connection.getHeaderField("Content-Range")
                        ?.startsWith("bytes $got-") == true
                    HttpURLConnection.HTTP_OK -> false // the server ignores a range
                    else -> throw HttpStatus(code)
                }
                // With append false, FileOutputStream truncates the part, so a stale prefix never
                // stays in front of a fresh body.
                if (!append) got = 0UL
                if (got > 0UL) {
                    Log.i("mcut", "speech model file ${file.name}: going on from ${got / 1_000_000UL} MB")
                }
                connection.inputStream.use { stream ->
                    FileOutputStream(part, append).use { out ->
                        val buffer = ByteArray(BUFFER_BYTES)
                        while (true) {
                            // stop promptly once the work is cancelled
                            ensureActive()
                            // A stalled read gives up after TIMEOUT_MS with a timeout, which is an
                            // IOException and so is retried.
                            val read = stream.read(buffer)
                            if (read < 0) break
                            out.write(buffer, 0, read)
                            got += read.toULong()
                            // we know the size exactly — so anything more is a
                            // wrong source
                            if (got > file.sizeBytes) throw IOException(
                                "${file.name} is longer than ${file.sizeBytes} bytes",
                            )
                            progress(got)
                        }
                    }
                }
                // A stream that ends short becomes an IOException, so the attempt is retried and
                // the part is kept for the next Range request.
                if (got != file.sizeBytes) throw IOException(
                    "${file.name} ended at $got of ${file.sizeBytes} bytes",
                )
            } finally {
                connection.disconnect()
            }
        }
    }

    // throttled to one progress update per REPORT_MS unless forced
    private suspend fun report(model: SpeechModelRecord, done: ULong, force: Boolean = false) {
        val now = System.currentTimeMillis()
        if (!force && now - lastReport < REPORT_MS) return
        lastReport = now
        setProgress(workDataOf(DONE to done.toLong()))
        // For example, 50_000_000 of 200_000_000 bytes gives 25; an empty model stays at 0 instead
        // of dividing by zero.
        val percent = if (model.sizeBytes == 0UL) 0
        else ((done.toDouble() * 100) / model.sizeBytes.toDouble()).toInt()
        // the notification is only updated when the percentage changes
        if (percent == lastPercent) return
        lastPercent = percent
        // a failed notification update doesn't stop the download
        runCatching { setForeground(foregroundInfo(model, percent)) }
    }

    private fun foregroundInfo(model: SpeechModelRecord, percent: Int): ForegroundInfo {
        val manager = NotificationManagerCompat.from(applicationContext)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(applicationContext.getString(R.string.captions_engine))
                .setShowBadge(false).build(),
        )
        // a tap opens the application's launch screen
        val open = applicationContext.packageManager
            .getLaunchIntentForPackage(applicationContext.packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        val text = applicationContext.getString(
            R.string.captions_model_downloading,
            formatDecimal(percent.toDouble(), 0u, Locale.getDefault().toLanguageTag()),
        )
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL)
            .setSmallIcon(icon ?: notificationIcon(applicationContext, McutIcons.captions).also { icon = it })
            .setContentTitle(CaptionsEngine.engineTitle(applicationContext, model.engine))
            .setSubText(CaptionsEngine.modelTitle(applicationContext, model))
            .setContentText(text)
            .setProgress(100, percent, false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setContentIntent(
                open?.let {
                    // Request code 0 with FLAG_IMMUTABLE means every model's notification carries
                    // the same launch intent.
                    PendingIntent.getActivity(
                        applicationContext, 0, it, PendingIntent.FLAG_IMMUTABLE,
                    )
                },
            )
            .addAction(
                0,
                applicationContext.getString(R.string.common_cancel),
                WorkManager.getInstance(applicationContext).createCancelPendingIntent(id),
            )
            .build()
        return ForegroundInfo(
            NOTIFICATION_BASE + (model.id.hashCode() and 0xFFFF),
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
    }

    private val modelId = inputData.getString(MODEL).orEmpty()
    private var lastReport = 0L
    /**
     * Starting at -1 lets the first report, even at 0 percent, refresh the notification.
     */
    private var lastPercent = -1

    // an HTTP response other than 200 or 206
    private class HttpStatus(val code: Int) : IOException("HTTP $code")

    companion object {
        const val MODEL = "model"
        const val DONE = "done"
        const val BROKEN = "broken"

        // output when there isn't enough free space: the missing bytes
        const val NO_SPACE = "noSpace"

        private const val CHANNEL = "speechModels"
        private const val NOTIFICATION_BASE = 0x5000
        private const val BUFFER_BYTES = 256 * 1024
        private const val REPORT_MS = 400L
        private const val TIMEOUT_MS = 30_000
        private const val MAX_ATTEMPTS = 8

        // the notification icon, built once
        @Volatile
        private var icon: IconCompat? = null
    }
}
