package app.mcut.editor

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.mcut.R
import app.mcut.generated.Tokens
import app.mcut.settings.CaptionsEngine
import app.mcut.settings.CaptionsPlan
import app.mcut.settings.ModelDownloads
import app.mcut.ui.PrimaryButton
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.roundToLong
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.SpeechProgress
import uniffi.mcut_ffi.WordRecord
import uniffi.mcut_ffi.speechAudio
import uniffi.mcut_ffi.transcribeSpeech

/**
 * Auto captions: the language to hear, from what the phone's recognizers have
 * ([CaptionLanguages]), then Make captions. The captions engine's plan ([CaptionsEngine.plan])
 * says where the words come from: a downloaded model transcribes the mixed speech on the phone,
 * a model not downloaded yet is offered through [EditorModel.modelQuestion], otherwise the
 * system's recognizer listens ([CaptionRecognizer]). The words become caption clips.
 */
@Composable
fun CaptionsSheet(model: EditorModel) {
    val context = LocalContext.current
    var languages by remember { mutableStateOf<CaptionLanguages.Languages?>(null) }
    var language by remember { mutableStateOf<String?>(null) }
    var working by remember { mutableStateOf(false) }
    var onServer by remember { mutableStateOf(false) }
    var fallback by remember { mutableStateOf(false) }
    var systemUnavailable by remember { mutableStateOf(false) }
    /** What the last run came to when it made no captions. */
    var outcome by remember { mutableStateOf<CaptionsOutcome?>(null) }
    /** Ends the running job. */
    val cancel = remember { mutableStateOf<(() -> Unit)?>(null) }

    LaunchedEffect(Unit) {
        CaptionsEngine.init(context)
        CaptionLanguages.load(context) { loaded ->
            languages = loaded
            if (language == null) language = CaptionLanguages.preferred(loaded)
        }
    }
    // Closing the sheet ends the job; its words are dropped.
    DisposableEffect(Unit) { onDispose { cancel.value?.invoke() } }

    fun finished(words: List<WordRecord>, failure: CaptionsOutcome?) {
        working = false
        onServer = false
        cancel.value = null
        if (words.isEmpty()) outcome = failure ?: CaptionsOutcome.NoSpeech
        // An empty preset keeps the captions' current style.
        else model.edit { it.addCaptions(words, "") }
    }

    fun system(tag: String) {
        val recognizer = CaptionRecognizer(context, model.engine, model.media, tag,
            { onServer = true }, ::finished)
        cancel.value = recognizer::cancel
        working = true
        recognizer.start()
    }

    fun start(tag: String) {
        outcome = null
        fallback = false
        systemUnavailable = false
        when (val plan = CaptionsEngine.plan(context, tag)) {
            is CaptionsPlan.Model -> {
                working = true
                cancel.value = transcribe(model.engine, model.media, plan, tag, ::finished)
            }
            // The question's download goes on in the captions engine settings, which show how far it is.
            is CaptionsPlan.Download -> model.modelQuestion = ModelQuestion(
                plan.model,
                {
                    ModelDownloads.start(context, plan.model)
                    model.onCaptionsSettings?.invoke()
                },
                if (plan.offerSystem) ({ system(tag) }) else null,
            )
            is CaptionsPlan.System -> {
                fallback = plan.instead != null
                if (plan.unavailable) systemUnavailable = true else system(tag)
            }
        }
    }

    SheetCaption(stringResource(R.string.settings_language))
    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
    ) {
        for (tag in languages?.all.orEmpty()) {
            ChipButton(CaptionLanguages.name(tag), tag == language, { language = tag },
                Modifier.testTag("captions.language.$tag"), enabled = !working)
        }
    }

    // At most one line tells of the run: the work, else its outcome, else the plan's notes.
    val note: Pair<Int, String>? = when {
        working && onServer -> R.string.captions_server to "captions.server"
        working -> R.string.captions_working to "captions.working"
        outcome == CaptionsOutcome.NoSpeech -> R.string.captions_none to "captions.none"
        outcome == CaptionsOutcome.MicOff -> R.string.captions_mic_off to "captions.permissionOff"
        outcome == CaptionsOutcome.Offline -> R.string.captions_offline to "captions.offline"
        outcome == CaptionsOutcome.Unavailable -> R.string.captions_unavailable to "captions.unavailable"
        systemUnavailable -> R.string.captions_system_unavailable to "captions.systemUnavailable"
        fallback -> R.string.captions_engine_fallback to "captions.engineFallback"
        else -> null
    }
    note?.let { (text, tag) ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
            if (working) CircularProgressIndicator(Modifier.size(Tokens.Size.icon), color = Tokens.Colors.accent, strokeWidth = Tokens.Stroke.bold)
            Text(stringResource(text), Modifier.testTag(tag), color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.label)
        }
    }
    if (outcome == CaptionsOutcome.MicOff) {
        SheetButton(stringResource(R.string.common_open_settings), {
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }, Modifier.testTag("captions.openSettings"))
    }

    PrimaryButton(stringResource(R.string.captions_start), { language?.let(::start) }, Modifier.testTag("captions.start"),
        enabled = !working && language != null)
    SheetButton(stringResource(R.string.captions_open_engine_settings), { model.onCaptionsSettings?.invoke() },
        Modifier.testTag("captions.openEngineSettings"))
}

/**
 * Transcribes the edit's speech with a downloaded model, off the main thread; [done] gets the
 * words there. Returns what cancels it.
 */
private fun transcribe(
    engine: Engine,
    media: MediaSet,
    plan: CaptionsPlan.Model,
    language: String,
    done: (List<WordRecord>, CaptionsOutcome?) -> Unit,
): () -> Unit {
    val cancelled = AtomicBoolean(false)
    val main = Handler(Looper.getMainLooper())
    thread(name = "mcut-captions-model") {
        val words = runCatching {
            val speech = ByteArrayOutputStream()
            mixSpeech(engine, media, 1.0) { speech.write(it); !cancelled.get() }
            transcribeSpeech(plan.id, plan.folder, speech.toByteArray(), language, object : SpeechProgress {
                override fun progress(done: Double) = !cancelled.get()
            })
        }.onFailure { Log.w("mcut", "captions: the model couldn't transcribe", it) }
        main.post { if (!cancelled.get()) done(words.getOrDefault(emptyList()), words.exceptionOrNull()?.let { CaptionsOutcome.Unavailable }) }
    }
    return { cancelled.set(true) }
}

/**
 * Mixes the edit's sound from its start in pieces of [seconds] and hands each to [each] as
 * speech ([speechAudio]: the recognizers' rate, one channel, 16 bits), until [each] answers false
 * or the edit ends.
 */
internal fun mixSpeech(engine: Engine, media: MediaSet, seconds: Double, each: (ByteArray) -> Boolean) {
    val rate = engine.outputInfo().audioSampleRate.toLong()
    val end = (engine.durationSeconds() * rate).roundToLong()
    val step = max(1L, (seconds * rate).roundToLong())
    val readers = ReaderPool<String, AudioReader>(Exporter.MAX_DECODERS)
    try {
        var frame = 0L
        while (frame < end) {
            val n = minOf(step, end - frame).toInt()
            if (!each(speechAudio(mixedSound(engine, media, readers, frame, n)))) break
            frame += n
        }
    } finally {
        readers.closeAll()
    }
}
