package app.mcut.ai

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.mcut.R
import app.mcut.account.sentenceKey
import app.mcut.editor.stringForKey
import app.mcut.generated.AppLanguages
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import uniffi.mcut_ffi.Engine

/**
 * One conversation with the helper — the transcript and the request in flight.
 * Cloud turns run through [CloudAssistant] inside an engine assistant request;
 * on-device turns hand the local model's reply to the engine to apply.
 */
class AssistantChat(
    private val context: Context,
    val kind: AssistantSettings.Kind,
    private val engine: Engine,
    private val scope: CoroutineScope,
    private val changed: () -> Unit,
) {
    val lines = mutableStateListOf<AssistantLine>()
    var working by mutableStateOf(false)
        private set

    private val cloud = (kind as? AssistantSettings.Kind.Cloud)?.let { CloudAssistant(engine, it.key, it.model) }
    private var request: Request? = null

    val cloudModel get() = (kind as? AssistantSettings.Kind.Cloud)?.model
    val needsConsent get() = cloud != null && !AssistantSettings.consented

    fun send(text: String) {
        val message = text.trim()
        // Blank text, a second send while one is running, or a cancelled scope are ignored, so
        // only one request exists at a time.
        if (message.isEmpty() || working || !scope.isActive) return
        lines += AssistantLine(AssistantLine.Who.Person, message)
        working = true
        val current = Request()
        request = current
        // Begun before launch so that stop() can end it even if the job never starts;
        // Request.end() pairs with it exactly once.
        if (cloud != null) engine.beginAssistantRequest()
        current.job = scope.launch {
            try {
                if (cloud != null) {
                    cloud.send(message, { part -> lines += AssistantLine(AssistantLine.Who.Assistant, part) }, changed)
                } else {
                    onDevice(message)
                }
            } catch (failure: CancellationException) {
                // Stopped: nothing to report.
            } catch (failure: Exception) {
                Log.w("mcut", "the assistant couldn't answer", failure)
                // A request that was stopped or replaced reports nothing into the transcript.
                if (request === current) lines += AssistantLine(
                    AssistantLine.Who.Error,
                    context.getString(R.string.ai_answer_failed),
                    sentenceKey(failure)?.let { stringForKey(context, it) },
                )
            } finally {
                // Only the request that still owns the chat settles it.
                current.end()
                // After stop() or a newer send, this stale request must not clear the newer state.
                if (request === current) {
                    request = null
                    working = false
                }
            }
        }
    }

    /** Cancels the running request and settles its engine session. */
    fun stop() {
        val running = request ?: return
        // Cleared first so the cancelled job's finally block leaves working alone.
        request = null
        running.job.cancel()
        cloud?.abort()
        // The job's finally also calls end(); the ended flag makes the second call a no-op.
        running.end()
        working = false
    }

    /** "New conversation": drops the transcript and the hidden exchange carrying it. */
    fun newConversation() {
        // Stopped before clearing so the running turn and its engine session are settled first.
        stop()
        lines.clear()
        cloud?.reset()
    }

    private suspend fun onDevice(message: String) {
        val prompt = engine.localPrompt(message, languageName())
        var failure: Exception? = null
        // A reply the engine rejects gets one more model attempt with the same prompt; the last
        // rejection is thrown.
        repeat(2) {
            val raw = OnDeviceModel.respond(prompt)
            try {
                val reply = engine.applyLocalReply(raw)
                if (reply.applied != 0u) changed()
                lines += AssistantLine(AssistantLine.Who.Assistant, reply.reply)
                return
            } catch (caught: Exception) {
                failure = caught
            }
        }
        throw failure ?: IllegalStateException("no answer")
    }

    /** The app's listed name for the device language, or the first listed one. */
    private fun languageName(): String {
        val locale = Locale.getDefault()
        val tag = locale.toLanguageTag()
        // Exact tag first (e.g. "pt-BR"), then language only ("pt"), then the first listed entry.
        AppLanguages.all.firstOrNull { it.code.equals(tag, ignoreCase = true) }?.let { return it.name }
        val language = locale.language
        return AppLanguages.all.firstOrNull { Locale.forLanguageTag(it.code).language == language }?.name
            ?: AppLanguages.all.first().name
    }

    private inner class Request {
        private var ended = false
        lateinit var job: Job

        /** Ends the engine's assistant request once, whoever reaches it first. */
        fun end() {
            if (ended) return
            ended = true
            if (cloud != null) {
                runCatching { engine.endAssistantRequest() }
                    .onFailure { Log.w("mcut", "assistant request end: $it") }
                changed()
            }
        }
    }
}
