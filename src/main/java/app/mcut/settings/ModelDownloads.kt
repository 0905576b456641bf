package app.mcut.settings

import android.content.Context
import android.net.ConnectivityManager
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor
import uniffi.mcut_ffi.SpeechModelRecord
import uniffi.mcut_ffi.releaseSpeechModels

/** Saving a speech model for offline use.
 *
 *  Downloads are one unique work per model. While mobile data is not allowed for a
 *  model, its download waits for an unmetered network; allowing mobile data lifts
 *  that constraint from a download already queued. */
object ModelDownloads {
    /** Tag of the download work, and prefix of its unique name. */
    private const val TAG_DOWNLOAD = "speechModel"

    /** What a download writes to while it runs, in the model's own folder. */
    const val PART = ".part"

    fun workName(modelId: String) = "$TAG_DOWNLOAD/$modelId"

    /**
     * With no ConnectivityManager the network counts as unmetered.
     */
    private fun metered(context: Context): Boolean =
        context.getSystemService(ConnectivityManager::class.java)
            ?.isActiveNetworkMetered == true

    /** Whether starting this download should ask the user first: the model asks before
     *  using mobile data, mobile data has not been allowed, and the network is metered. */
    fun asksFirst(context: Context, model: SpeechModelRecord): Boolean =
        model.askBeforeMobileData && !CaptionsEngine.cellularModels && metered(context)

    /** How the question was answered: allowing mobile data keeps it allowed, otherwise
     *  the download waits for wifi. */
    fun answerCellular(context: Context, model: SpeechModelRecord, useMobileData: Boolean) {
        if (useMobileData) setCellularModels(context, true)
        start(context, model)
    }

    /** Turning the allowance on lifts the wifi-only constraint from downloads already waiting. */
    fun setCellularModels(context: Context, on: Boolean) {
        CaptionsEngine.storeCellularModels(on)
        // Turning the allowance off changes no queued work. Only downloads started later wait for
        // wifi again.
        if (on) for (model in CaptionsEngine.models) allowMobileData(context, model)
    }

    private fun wifiOnly(model: SpeechModelRecord): Boolean =
        model.askBeforeMobileData && !CaptionsEngine.cellularModels

    fun start(context: Context, model: SpeechModelRecord) {
        val wifiOnly = wifiOnly(model)
        // KEEP leaves an already queued download as it is, so a second start never queues a
        // duplicate, but it also keeps any wifi-only constraint that download had.
        WorkManager.getInstance(context).enqueueUniqueWork(
            workName(model.id), ExistingWorkPolicy.KEEP,
            request(model, wifiOnly),
        )
        // Runs after the enqueue so that a download kept by KEEP with a wifi-only constraint gets
        // that constraint lifted too.
        if (!wifiOnly) allowMobileData(context, model)
    }

    /** Lifts the unmetered constraint on a download already waiting for one. Can be a
     *  no-op: the allowance may have been granted with no such download waiting, and
     *  then something the user did not start must not be started behind their back. */
    private fun allowMobileData(context: Context, model: SpeechModelRecord) {
        val work = WorkManager.getInstance(context)
        val queued = work.getWorkInfosForUniqueWork(workName(model.id))
        queued.addListener({
            // A failed lookup counts as nothing queued. Running work is left alone, because only
            // ENQUEUED or BLOCKED work gets the new constraint.
            runCatching { queued.get() }.getOrDefault(emptyList()).filter {
                (it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.BLOCKED)
                    && it.constraints.requiredNetworkType == NetworkType.UNMETERED
            }.forEach { work.updateWork(request(model, wifiOnly = false, id = it.id)) }
        }, Executor(Runnable::run))
    }

    /** A request for one download. Reusing a queued download's id updates that work
     *  instead of queuing another beside it. */
    private fun request(model: SpeechModelRecord, wifiOnly: Boolean, id: UUID? = null) =
        OneTimeWorkRequest.Builder(ModelDownloadWorker::class.java)
            .apply { if (id != null) setId(id) }
            .setInputData(workDataOf("model" to model.id))
            .setConstraints(Constraints.Builder()
                .setRequiredNetworkType(
                    if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
                .build())
            .addTag(TAG_DOWNLOAD)
            .build()

    fun cancel(context: Context, modelId: String) {
        val folder = CaptionsEngine.folder(context, modelId)
        WorkManager.getInstance(context).cancelUniqueWork(workName(modelId))
            .result.addListener({
                // Runs only once the cancel has gone through, and keeps the folder when the model
                // is already complete.
                if (!CaptionsEngine.isReady(context, modelId)) folder.deleteRecursively()
            }, Executor(Runnable::run))
    }

    /** Deleting a model also releases the speech models held in memory. */
    fun delete(context: Context, modelId: String) {
        // Does not wait for the cancel, and removes the folder even when the model is ready.
        WorkManager.getInstance(context).cancelUniqueWork(workName(modelId))
        CaptionsEngine.folder(context, modelId).deleteRecursively()
        releaseSpeechModels()
    }

    /** How much more space this needs than is free, when it needs more than is free. */
    fun missingSpace(context: Context, model: SpeechModelRecord): ULong? {
        // minOf keeps the unsigned subtraction from wrapping. For example, a size of 100 with 30
        // kept leaves 70. That 70 is returned with 50 free, and null with 80 free.
        val remaining = model.sizeBytes - minOf(model.sizeBytes, downloaded(context, model))
        return remaining.takeIf { context.filesDir.usableSpace.toULong() < it }
    }

    /** The bytes already kept for this model, counting partial files, each capped at
     *  the size of its file. */
    fun downloaded(context: Context, model: SpeechModelRecord): ULong {
        val folder = CaptionsEngine.folder(context, model.id)
        return model.files.fold(0UL) { done, file ->
            val kept = maxOf(File(folder, file.name).length(),
                File(folder, file.name + PART).length()).toULong()
            // Each file counts the larger of its finished and partial copies, capped at its size.
            // For example, a 40-byte file with a 55-byte part counts 40.
            done + minOf(file.sizeBytes, kept)
        }
    }
}
