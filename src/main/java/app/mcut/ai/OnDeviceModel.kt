package app.mcut.ai

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.mlkit.genai.common.DownloadStatus
import com.google.mlkit.genai.common.FeatureStatus
import com.google.mlkit.genai.prompt.GenerativeModel
import com.google.mlkit.genai.prompt.Generation
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * ML Kit's GenAI prompt model, run on the device.
 */
internal object OnDeviceModel {
    /** The status from `checkStatus`, a [FeatureStatus]. */
    internal var status by mutableIntStateOf(FeatureStatus.UNAVAILABLE)

    /** False until `check` has a status to report. */
    private var answered by mutableStateOf(false)

    private var checked = false

    /**
     * The model client, or null when getting it throws.
     */
    private val model: GenerativeModel? by lazy {
        try {
            Generation.getClient()
        } catch (_: Throwable) {
            null
        }
    }

    /** Whether the status reports the model as anything but unavailable. */
    val isAvailable: Boolean get() = status != FeatureStatus.UNAVAILABLE

    /** True only once the check has answered and found no model. */
    val isKnownUnavailable: Boolean get() = answered && status == FeatureStatus.UNAVAILABLE

    /**
     * The download percentage while one is running, else null.
     */
    var downloadPercent: Int? by mutableStateOf(null)
        internal set

    fun check(scope: CoroutineScope) {
        if (checked) return
        // Set before launching, so repeated calls start only one check.
        checked = true
        scope.launch {
            val checkedStatus = try {
                model?.checkStatus()
            } catch (e: CancellationException) {
                // So that a later check asks the model once more.
                checked = false
                throw e
            } catch (e: Exception) {
                Log.i("mcut", "no on-device model: $e")
                null
            }
            // A missing model or a failed check both count as unavailable.
            status = checkedStatus ?: FeatureStatus.UNAVAILABLE
            answered = true
            Log.i("mcut", "on-device model status $status")
        }
    }

    /**
     * Downloads the model if that has not happened yet, then sends it the
     * prompt. Throws when there is no model or no answer.
     */
    suspend fun respond(prompt: String): String {
        val model = model ?: throw IllegalStateException("no on-device model")
        if (status != FeatureStatus.AVAILABLE) download(model)
        val response = model.generateContent(prompt)
        return response.candidates.firstOrNull()?.text ?: throw IllegalStateException("no answer")
    }

    /**
     * Downloads the model, reporting progress in [downloadPercent] until the
     * download ends.
     */
    private suspend fun download(model: GenerativeModel) {
        downloadPercent = 0
        try {
            var total = 0L
            // Started and progress events return false so collection goes on; the first other
            // status ends the collection and becomes the result.
            val result = model.download().first { downloadStatus ->
                when (downloadStatus) {
                    is DownloadStatus.DownloadStarted -> total = downloadStatus.bytesToDownload
                    is DownloadStatus.DownloadProgress ->
                        if (total > 0) downloadPercent =
                            (downloadStatus.totalBytesDownloaded * PERCENT / total).toInt().coerceIn(0, 100)
                    else -> return@first true
                }
                false
            }
            if (result is DownloadStatus.DownloadFailed) throw result.e
            status = FeatureStatus.AVAILABLE
        } finally {
            // Runs on failure and cancellation too, so progress is never left showing.
            downloadPercent = null
        }
    }

    private const val PERCENT = 100L
}
