package app.mcut.editor

import android.content.Context
import android.content.Intent
import android.os.Build
import android.speech.RecognitionSupport
import android.speech.RecognitionSupportCallback
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import androidx.annotation.RequiresApi
import app.mcut.generated.AppLanguages
import java.util.Locale

/** Which languages the device's speech recognizers can transcribe. */
object CaptionLanguages {
  class Languages(val onDevice: List<String>, val online: List<String>) {
    /** On-device languages first, then online ones whose language is not already on the device,
     *  sorted by display name; the default locale when there are none. */
    val all: List<String> get() {
      // Filters by language, not by full tag. With en-US on the device, online en-GB is dropped.
      val seen = onDevice.map { Locale.forLanguageTag(it).language }.toSet()
      val rest = online.filter { Locale.forLanguageTag(it).language !in seen }
        .sortedBy { CaptionLanguages.name(it) }
      return (onDevice + rest).distinct().ifEmpty { listOf(Locale.getDefault().toLanguageTag()) }
    }
  }

  /** The closest language to the device's own, on device first: the exact locale, then the same
   *  language and country, then the same language; otherwise the first one listed. */
  fun preferred(languages: Languages): String? {
    val theirs = Locale.getDefault()
    fun same(locale: Locale, tag: String) = Locale.forLanguageTag(tag).language == locale.language

    // All three rules run on the on-device list before any online tag is tried, so an on-device
    // same-language match beats an exact online one.
    for (tags in listOf(languages.onDevice, languages.all)) {
      tags.firstOrNull { Locale.forLanguageTag(it) == theirs }?.let { return it }
      tags.firstOrNull { same(theirs, it) && Locale.forLanguageTag(it).country == theirs.country }?.let { return it }
      tags.firstOrNull { same(theirs, it) }?.let { return it }
    }
    // all is never empty, so this always returns a tag.
    return languages.onDevice.firstOrNull() ?: languages.all.firstOrNull()
  }

  /** The tag's display name in the default locale, or the tag itself when there is none. */
  fun name(tag: String): String = Locale.forLanguageTag(tag).getDisplayName(Locale.getDefault()).ifEmpty { tag }

  fun load(context: Context, done: (Languages) -> Unit) {
    // Support queries need API 33. Older devices get empty lists, which all turns into the default
    // locale.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return done(Languages(emptyList(), emptyList()))
    // The online query starts only after the on-device one has answered.
    support(context, true) { device ->
      support(context, false) { online ->
        Log.i("mcut", "captions: on the device ${device?.installedOnDeviceLanguages}, online ${online?.onlineLanguages?.size ?: 0} languages")
        done(Languages(
          device?.installedOnDeviceLanguages ?: emptyList(),
          online?.onlineLanguages?.takeIf { it.isNotEmpty() } ?: AppLanguages.all.map { it.code }))
      }
    }
  }

  /** Asks one recognizer what it supports; answers null when it is unavailable or fails, and only once. */
  @RequiresApi(33)
  private fun support(
    context: Context, onDevice: Boolean, done: (RecognitionSupport?) -> Unit,
  ) {
    val available = if (onDevice) SpeechRecognizer.isOnDeviceRecognitionAvailable(context)
      else SpeechRecognizer.isRecognitionAvailable(context)
    if (!available) return done(null)
    val recognizer = if (onDevice) SpeechRecognizer.createOnDeviceSpeechRecognizer(context)
      else SpeechRecognizer.createSpeechRecognizer(context)
    // The recognizer is destroyed and done is called at most once, even if both callbacks fire.
    var answered = false
    fun answer(support: RecognitionSupport?) {
      if (answered) return; answered = true
      recognizer.destroy(); done(support)
    }
    recognizer.checkRecognitionSupport(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),
      context.mainExecutor, object : RecognitionSupportCallback {
      override fun onSupportResult(support: RecognitionSupport) = answer(support)
      override fun onError(error: Int) {
        Log.i(
          "mcut",
          "captions: the ${if (onDevice) "on-device" else "system"} recognizer can't say which languages it has ($error)",
        )
        answer(null)
      }
    })
  }

}
