package app.mcut.editor

import android.content.Context
import android.content.Intent
import android.media.AudioFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.speech.RecognitionListener
import android.speech.RecognitionPart
import android.speech.RecognitionSupport
import android.speech.RecognitionSupportCallback
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import app.mcut.settings.NetworkNow
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.WordRecord
import uniffi.mcut_ffi.segmentWords
import uniffi.mcut_ffi.speechPieces
import uniffi.mcut_ffi.speechSampleRate

/**
 * Turns the speech of the edit into timed words: with the on-device recognizer when it has the
 * language, otherwise with the system's speech service, fed in pieces.
 */
internal class CaptionRecognizer(
  private val context: Context,
  private val engine: Engine,
  private val media: MediaSet,
  private val language: String,
  private val onServer: () -> Unit,
  private val done: (List<WordRecord>, CaptionsOutcome?) -> Unit,
) {

  /** Starts recognizing; [done] gets the words on the main thread. */
  fun start() {
    // With no audio, finish hands over an empty list and no failure.
    if (totalFrames <= 0) return finish()

    val available = SpeechRecognizer.isOnDeviceRecognitionAvailable(context)
    if (!available) return server()

    val recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(context).also { recognizer = it }
    recognizer.checkRecognitionSupport(
      Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE, language),
      context.mainExecutor,
      object : RecognitionSupportCallback {
        override fun onSupportResult(support: RecognitionSupport) {
          // The callback may arrive after cancel or after another path has finished.
          if (finished) return
          if (support.installedOnDeviceLanguages.contains(language)) {
            Log.i("mcut", "captions: recognizing $language on the device")
            Session(recognizer, onDevice = true, offset = 0.0, piece = null).start()
          } else server()
        }

        override fun onError(error: Int) {
          Log.i("mcut", "captions: the on-device recognizer can't say whether it has $language ($error)")
          if (!finished) server()
        }
      },
    )
  }

  /** Recognizes with the system's speech service, in the pieces [speechPieces] cuts the sound into. */
  private fun server() {
    // The on-device recognizer is destroyed before the server one replaces it.
    releaseRecognizer()

    if (!SpeechRecognizer.isRecognitionAvailable(context)) {
      Log.i("mcut", "captions: no speech recognizer on this phone")
      failure = CaptionsOutcome.Unavailable
      return finish()
    }
    if (!NetworkNow.of(context).connected) {
      Log.i("mcut", "captions: $language isn't on the phone and there is no network")
      failure = CaptionsOutcome.Offline
      return finish()
    }

    Log.i("mcut", "captions: recognizing $language with the system's speech service")
    onServer()
    val recognizer = SpeechRecognizer.createSpeechRecognizer(context).also { recognizer = it }
    thread(name = "mcut-captions-mix") {
      val audio = ByteArrayOutputStream()
      // Mixing stops early once the run has finished or was cancelled.
      mixSpeech(rate) { chunk -> audio.write(chunk); !finished }
      val sound = audio.toByteArray()
      // speechPieces gives cut points in seconds, turned into byte offsets of 16-bit mono sound.
      // At 16000 samples per second, 12.5 s becomes 200000 samples, or byte 400000. With 0 and the
      // size added, zipWithNext yields adjacent pairs, empty pairs are dropped, and each piece
      // keeps its start in seconds as its offset.
      val recordings = (listOf(0) + speechPieces(sound, PIECE_SECONDS).map { (it * speechSampleRate().toDouble()).roundToInt() * 2 } + sound.size)
        .zipWithNext().filter { (begin, end) -> end > begin }.map { (begin, end) -> begin / BYTES_PER_SECOND to sound.copyOfRange(begin, end) }
      Log.i("mcut", "captions: %.1f s of sound in %d pieces".format(Locale.ROOT, sound.size / BYTES_PER_SECOND, recordings.size))
      // The recognizer is driven from the main thread, so the first piece starts there.
      main.post { serverPiece(recognizer, recordings, 0) }
    }
  }

  /** One recording becomes one recognition session. */
  private fun serverPiece(recognizer: SpeechRecognizer, pieces: List<Pair<Double, ByteArray>>, index: Int) {
    if (finished) return
    // Past the last piece, the run finishes.
    val piece = pieces.getOrNull(index) ?: return finish()
    Session(recognizer, onDevice = false, offset = piece.first, piece = piece.second) {
      serverPiece(recognizer, pieces, index + 1)
    }.start()
  }

  /** Hands the mixed speech to [each], which returns whether to go on; [stretch] is in frames at [rate]. */
  private fun mixSpeech(stretch: Long, each: (ByteArray) -> Boolean) = mixSpeech(engine, media, stretch.toDouble() / rate, each)

  fun cancel() {
    cancelled = true
    finished = true
    release()
  }

  private fun finish() {
    if (finished) return
    finished = true

    val timed = timedWords()
    val ms = SystemClock.elapsedRealtime() - started
    Log.i("mcut", "captions: ${timed.size} words in $ms ms")
    timed.forEach { Log.d("mcut", "captions: %.2f–%.2f %s".format(Locale.ROOT, it.startSeconds, it.endSeconds, it.text)) }
    release()

    val give = timed.isNotEmpty()
    // A failure is reported only when no words came out.
    val outcome = failure.takeUnless { give }
    // cancel may run after this post, so done is checked again on the main thread.
    main.post { if (!cancelled) done(timed, outcome) }
  }

  private fun release() {
    session?.stop()
    session = null
    releaseRecognizer()
  }

  private fun releaseRecognizer() {
    recognizer?.let {
      // An exception from cancel is swallowed so destroy still runs.
      runCatching { it.cancel() }
      it.destroy()
    }
    recognizer = null
  }

  /** The outcome a recognizer error stands for. */
  private fun failureOf(error: Int): CaptionsOutcome = when {
    error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> CaptionsOutcome.MicOff
    // With no network, every error other than missing permission counts as Offline.
    error in NETWORK_ERRORS || !NetworkNow.of(context).connected -> CaptionsOutcome.Offline
    else -> CaptionsOutcome.Unavailable
  }

  /** Words of the timed segments as they are, the others timed by [segmentWords] within their span. */
  private fun timedWords(): List<WordRecord> = buildList {
    segments.forEach { segment ->
      if (segment.timed) segment.words.forEach { (text, start) -> add(WordRecord(text, start, 0.0)) }
      else addAll(segmentWords(segment.words.joinToString(" ") { it.first }, segment.from, segment.end))
    }
  }

  /** What the recognizer wrote down: words joined by a space, a newline or a tab. */
  internal fun tokens(text: String) = text.split(' ', '\n', '\t').filter(String::isNotBlank)

  /** Recognized words with their times; [timed] tells whether the times are the words' own. */
  private class Segment(val words: List<Pair<String, Double>>, val timed: Boolean, val from: Double, val end: Double)

  internal inner class Session(
    private val recognizer: SpeechRecognizer,
    internal val onDevice: Boolean,
    private val offset: Double,
    private val piece: ByteArray?,
    private val next: (() -> Unit)? = null,
  ) {
    private var ended = false
    // Read by the feeding thread.
    @Volatile private var stopped = false
    private var source: ParcelFileDescriptor? = null
    private var sink: ParcelFileDescriptor? = null
    private val written = AtomicLong() // bytes written to the pipe so far
    /** Fed in real time, unless the on-device recognizer times the words itself (API 34 on). */
    private val paced = !(onDevice && Build.VERSION.SDK_INT >= 34)
    private val speed = if (paced) 1.0 else ON_DEVICE_SPEED

    /** How much of this piece the recognizer has heard, never past what was fed. */
    internal val heard get() = maxOf(0L, written.get() - if (paced) 0L else PIPE_BYTES) / BYTES_PER_SECOND
    /** Where the next segment starts, in seconds into this piece. */
    internal var segmentStart = 0.0
    internal var heardWords = 0
    /** The latest partial result, in words. */
    private var partialWords = listOf<String>()
    internal val shownAt = ArrayList<Double>()

    fun start() {
      session = this
      val (pipe, speaker) = ParcelFileDescriptor.createPipe()
      source = pipe
      sink = speaker

      val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
        .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, onDevice)
        .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, pipe)
        .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1)
        .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
        .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, speechSampleRate().toInt())
        .putExtra(RecognizerIntent.EXTRA_SEGMENTED_SESSION, RecognizerIntent.EXTRA_AUDIO_SOURCE)
        .putExtra(RecognizerIntent.EXTRA_ENABLE_FORMATTING, "quality")

      // The listener is set before listening starts, so no callback is lost.
      recognizer.setRecognitionListener(listener)
      // word timestamps can be asked for from API 34 on
      if (Build.VERSION.SDK_INT >= 34) intent.putExtra(RecognizerIntent.EXTRA_REQUEST_WORD_TIMING, true)
      recognizer.startListening(intent)
      // Feeding sleeps and blocks on the pipe, so it runs off the main thread.
      thread(name = "mcut-captions") { feed(speaker) }
    }

    fun stop() {
      stopped = true
      runCatching { sink?.close() } // ends the feeder's writes
      runCatching { source?.close() }
      sink = null
      source = null
    }

    /** Writes the sound to the pipe in tenth-of-a-second chunks, no faster than [speed] times real time. */
    private fun feed(out: ParcelFileDescriptor) {
      try {
        ParcelFileDescriptor.AutoCloseOutputStream(out).use { speaker ->
          val t0 = SystemClock.elapsedRealtime()
          val deliver: ByteArray.() -> Boolean = {
            speaker.write(this)
            SystemClock.sleep(maxOf(0L, t0 + (written.addAndGet(size.toLong()) * 1000 / (BYTES_PER_SECOND * speed)).toLong() - SystemClock.elapsedRealtime()))
            !stopped
          }
          if (piece != null) {
            val step = (BYTES_PER_SECOND / PACED_PARTS).toInt()
            var position = 0
            // Stops at the end of the piece or when deliver reports the session stopped.
            while (position < piece.size && piece.copyOfRange(position, minOf(piece.size, position + step)).deliver()) position += step
          } else mixSpeech(rate / PACED_PARTS, deliver)
        }
      } catch (e: IOException) {
        // Closing the pipe in stop makes writes fail, so that case is not logged.
        if (!stopped) Log.i("mcut", "captions: the recognizer stopped reading: $e")
      }
      Log.i("mcut", "captions: %.1f s of sound fed in %d ms".format(Locale.ROOT, written.get() / BYTES_PER_SECOND, SystemClock.elapsedRealtime() - started))
    }

    private val listener = object : RecognitionListener {
      override fun onPartialResults(partialResults: Bundle) {
        val confirmed = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty()
        val pending = partialResults.getStringArrayList(UNSTABLE_TEXT)?.firstOrNull().orEmpty()
        partialWords = tokens(confirmed + pending)
        // shownAt stays index-aligned with partialWords and only grows, so a word keeps the time
        // it first appeared even if later partial text changes. The time is set PARTIAL_DELAY back
        // and never before segmentStart.
        while (shownAt.size < partialWords.size) shownAt.add(max(segmentStart, heard - PARTIAL_DELAY))
      }

      override fun onSegmentResults(segmentResults: Bundle) = addSegment(segmentResults)

      override fun onEndOfSegmentedSession() = end(null)

      override fun onResults(results: Bundle) {
        addSegment(results)
        end(null)
      }

      override fun onError(error: Int) {
        val where = if (onDevice) "on the device" else "server"
        Log.i("mcut", "captions: recognizer error $error after $heardWords words ($where)")
        // No match and speech timeout mean silence, not failure, so the next piece still runs.
        end(error.takeUnless { it == SpeechRecognizer.ERROR_NO_MATCH || it == SpeechRecognizer.ERROR_SPEECH_TIMEOUT })
      }

      override fun onReadyForSpeech(params: Bundle?) = Unit
      override fun onBeginningOfSpeech() = Unit
      override fun onRmsChanged(rmsdB: Float) = Unit
      override fun onBufferReceived(buffer: ByteArray?) = Unit
      override fun onEndOfSpeech() = Unit
      override fun onEvent(eventType: Int, params: Bundle?) = Unit
    }

    /** Ends this session once, then moves on to the next piece, the server or the finish. */
    internal fun end(error: Int?) {
      // A session that is no longer current, or has already ended, is ignored, so a late callback
      // can't end or advance anything twice.
      if (ended || session !== this) return
      ended = true
      stop()
      session = null
      if (finished) return

      when {
        // An on-device failure before any words falls back to the server. Once words have come,
        // they are kept and the run finishes.
        error != null && onDevice && heardWords == 0 -> server()
        error != null -> {
          // Only the first failure is kept.
          if (failure == null) failure = failureOf(error)
          finish()
        }
        else -> next?.invoke() ?: finish()
      }
    }

    /** Records a final result as a segment, timed by the recognizer or by the partial results. */
    internal fun addSegment(bundle: Bundle) {
      if (session !== this) return
      // If the recognizer reports times past what was fed, segmentStart may be ahead of heard.
      val mark = max(heard, segmentStart) // the segment ends no earlier than what has been heard

      val parts = if (Build.VERSION.SDK_INT >= 34) {
        bundle.getParcelableArrayList(SpeechRecognizer.RECOGNITION_PARTS, RecognitionPart::class.java)
      } else null
      // Timestamps count only if at least one is above zero; all-zero parts are treated as
      // untimed.
      val timed = parts?.mapNotNull { n -> (n.formattedText ?: n.rawText)?.trim()?.takeIf(String::isNotEmpty)?.let { it to n.timestampMillis / 1000.0 } }?.takeIf { it.any { s -> s.second > 0 } }
      val recognized = tokens(bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty())
      val stated = recognized.ifEmpty { partialWords }
      Log.i("mcut", "captions: segment \"${stated.joinToString(" ")}\", ${timed?.size ?: shownAt.size} ${if (timed != null) "timed words" else "words timed by partial results"}")

      when {
        timed != null -> {
          segments += Segment(timed.map { (word, t) -> word to offset + t }, true, offset + timed.first().second, offset + timed.last().second)
          heardWords += timed.size
          // The next segment starts after this one's last word.
          segmentStart = max(mark, timed.last().second)
        }
        stated.isNotEmpty() -> if (shownAt.isNotEmpty()) {
          // each word at the time it was first shown, never before the word ahead of it
          var previous = segmentStart
          // Times never decrease. Words beyond those shown in partial results get mark.
          val times = stated.indices.map { i ->
            previous = max(previous, shownAt.getOrNull(i) ?: mark)
            previous
          }
          segments += Segment(stated.zip(times.map { offset + it }), true, offset + times.first(), offset + mark)
          heardWords += stated.size
          segmentStart = mark
        } else {
          // no partial results: the words are timed later, over the segment's span
          segments += Segment(stated.map { it to offset + segmentStart }, false, offset + segmentStart, offset + mark)
          heardWords += stated.size
          segmentStart = mark
        }
      }

      // Partial results belong to one segment, and the next segment starts its own.
      partialWords = emptyList()
      shownAt.clear()
    }
  }

  private val main = Handler(Looper.getMainLooper())
  private val started = SystemClock.elapsedRealtime()

  /** The first failure; reported when no words came out. */
  private var failure: CaptionsOutcome? = null

  /** Also read from the feeding threads. */
  @Volatile private var finished = false
  @Volatile private var cancelled = false
  private var session: Session? = null
  private var recognizer: SpeechRecognizer? = null
  private val segments = ArrayList<Segment>()
  private val info = engine.outputInfo()
  private val rate = info.audioSampleRate.toLong()
  /**
   * A mix without audio counts as zero frames.
   */
  private val totalFrames = if (info.hasAudio) (engine.durationSeconds() * rate).roundToLong() else 0L

  private companion object {
    const val UNSTABLE_TEXT = "android.speech.extra.UNSTABLE_TEXT"

    val BYTES_PER_SECOND = speechSampleRate().toDouble() * 2.0

    /** The piece length handed to [speechPieces]. */
    const val PIECE_SECONDS = 50.0

    /** The default pipe capacity on Linux. */
    const val PIPE_BYTES = 65536L

    /** Chunks per second of sound fed to the recognizer. */
    const val PACED_PARTS = 10L

    /** How much faster than real time the on-device recognizer is fed. */
    const val ON_DEVICE_SPEED = 4.0

    /** How far a word is placed before the recognizer showed it. */
    const val PARTIAL_DELAY = 0.6

    /** Recognizer errors that mean the network failed. */
    val NETWORK_ERRORS = setOf(
      SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT, SpeechRecognizer.ERROR_SERVER_DISCONNECTED,
    )
  }
}
