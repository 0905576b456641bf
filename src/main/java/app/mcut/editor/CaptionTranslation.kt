/*
 * Offers a Translate button for the edit's captions and a chip for showing both languages. A tap
 * runs translate on the IO dispatcher: it detects the captions' language, finds an on-device pair
 * to the device's language, and waits for the system translator's answer. A full set of translated
 * lines is added through model.edit, and onDone runs after it. Any other result becomes a note
 * string shown under the row. The sealed Translation type carries the result from the worker back
 * to the composable.
 */
package app.mcut.editor

import android.content.Context
import android.os.Build
import android.view.textclassifier.TextClassificationManager
import android.view.textclassifier.TextLanguage
import android.view.translation.TranslationCapability
import android.view.translation.TranslationContext
import android.view.translation.TranslationManager
import android.view.translation.TranslationRequest
import android.view.translation.TranslationRequestValue
import android.view.translation.TranslationResponse
import android.view.translation.TranslationSpec
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.annotation.WorkerThread
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.mcut.R
import app.mcut.generated.Tokens
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** How long one translation may take before it counts as failed. */
private const val TRANSLATE_SECONDS = 60L

/**
 * Translates the caption lines into the device's language with the system's on-device translation
 * (Android 12 and later) and adds the translation through the engine, in place of the lines or
 * under them ("Show both languages"). [onDone] runs after the translation was added.
 */
@Composable
internal fun CaptionTranslation(model: EditorModel, onDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The lines are read again whenever the model's revision changes, so a tap translates the
    // captions as they stand; with no lines the button is disabled.
    val lines = remember(model.revision) { model.engine.captionLines() }
    var bilingual by remember { mutableStateOf(false) }
    var working by remember { mutableStateOf(false) }
    // The note the last attempt left, as a string resource.
    var note by remember { mutableStateOf<Int?>(null) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
        SheetButton(
            stringResource(R.string.captions_translate),
            onClick = {
                val texts = lines.map { it.text }
                working = true
                note = null
                scope.launch {
                    // The texts are captured at tap time, and the blocking work runs on the IO
                    // dispatcher. working is reset back on the composition's scope before the
                    // outcome is used.
                    val outcome = withContext(Dispatchers.IO) { translate(context, texts, Locale.getDefault()) }
                    working = false
                    when (outcome) {
                        is Translation.Done -> {
                            // bilingual is read when the result arrives, so toggling the chip
                            // during the wait still takes effect.
                            model.edit { it.addCaptionTranslation(outcome.texts, bilingual) }
                            onDone()
                        }
                        is Translation.Note -> note = outcome.text
                    }
                }
            },
            modifier = Modifier.weight(1f).testTag("captions.translate"),
            enabled = !working && lines.isNotEmpty(),
        )
        ChipButton(
            stringResource(R.string.captions_bilingual), bilingual, { bilingual = !bilingual },
            Modifier.testTag("captions.bilingual"),
        )
    }
    note?.let {
        // Only the failed note carries a test tag.
        SheetNote(
            stringResource(it),
            if (it == R.string.captions_translate_failed) Modifier.testTag("captions.translateFailed") else Modifier,
        )
    }
}

/**
 * Done holds one translated text per caption line, in the same order; Note holds the string
 * resource to show instead.
 */
private sealed interface Translation {
    class Done(val texts: List<String>) : Translation
    class Note(@StringRes val text: Int) : Translation
}

/**
 * The texts in [target]'s language, one for each, translated from the language the system detects
 * in them; or the note to show when that can't be done.
 */
@WorkerThread
private fun translate(context: Context, texts: List<String>, target: Locale): Translation {
    // Before Android 12 there is no on-device translation API, so the needs-update note is
    // returned.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return Translation.Note(R.string.captions_translate_needs_update)
    // Any exception from the system services becomes the failed note, including the
    // TimeoutException from the bounded wait.
    return runCatching { translateOnDevice(context, texts, target) }
        .getOrElse { Translation.Note(R.string.captions_translate_failed) }
}

@RequiresApi(Build.VERSION_CODES.S)
@WorkerThread
private fun translateOnDevice(context: Context, texts: List<String>, target: Locale): Translation {
    // A device without the translation service gets the needs-update note.
    val manager = context.getSystemService(TranslationManager::class.java)
        ?: return Translation.Note(R.string.captions_translate_needs_update)
    // All texts are joined with newlines and detected as one. The top hypothesis's language code
    // is the source; no classifier or no hypothesis gives the failed note.
    val detected = context.getSystemService(TextClassificationManager::class.java)?.textClassifier
        ?.detectLanguage(TextLanguage.Request.Builder(texts.joinToString("\n")).build())
        ?.takeIf { it.localeHypothesisCount > 0 }?.getLocale(0)?.language
        ?: return Translation.Note(R.string.captions_translate_failed)
    val text = TranslationSpec.DATA_FORMAT_TEXT
    // The translation service offers no pair for these languages until it is updated.
    val capability = manager.getOnDeviceTranslationCapabilities(text, text).firstOrNull {
        // Pairs are matched on language code alone, so a device locale of en-GB matches any spec
        // whose language is en.
        it.sourceSpec.locale.language == detected && it.targetSpec.locale.language == target.language
    }
    if (capability == null || capability.state == TranslationCapability.STATE_NOT_AVAILABLE) {
        return Translation.Note(R.string.captions_translate_needs_update)
    }
    // Asking for a translator of a pair that isn't on the device yet starts its download.
    val answer = CompletableFuture<List<String>?>()
    // Runnable::run as the executor runs each callback on the thread the service calls it from.
    // The CompletableFuture carries the result back to this waiting worker thread.
    manager.createOnDeviceTranslator(
        TranslationContext.Builder(capability.sourceSpec, capability.targetSpec).build(), Runnable::run,
    ) { translator ->
        if (translator == null) {
            // A null translator completes the future with null, which the checks below turn into
            // the downloading or failed note.
            answer.complete(null)
        } else {
            val request = TranslationRequest.Builder()
                .setTranslationRequestValues(texts.map { TranslationRequestValue.forText(it) })
                .build()
            translator.translate(request, null, Runnable::run) { response ->
                val values = response.translationResponseValues
                // Values are looked up by each text's index, and missing ones are dropped. For
                // three texts with one missing, the list holds two and fails the size check below.
                val lines = texts.indices.mapNotNull { values[it]?.text?.toString() }
                // Every line needs its translation, or none is used.
                val success = response.translationStatus == TranslationResponse.TRANSLATION_STATUS_SUCCESS
                answer.complete(lines.takeIf { success && it.size == texts.size })
                // The translator is released once its single request has been answered.
                translator.destroy()
            }
        }
    }
    // This blocks for up to 60 seconds; a timeout throws here and becomes the failed note in
    // translate.
    val translated = answer.get(TRANSLATE_SECONDS, TimeUnit.SECONDS)
    return when {
        translated != null -> Translation.Done(translated)
        // A null answer for a pair that was not yet on the device gets the downloading note, since
        // asking for its translator starts the download. For a pair already on the device, it
        // falls through to the failed note.
        capability.state != TranslationCapability.STATE_ON_DEVICE -> Translation.Note(R.string.captions_translate_downloading)
        else -> Translation.Note(R.string.captions_translate_failed)
    }
}
