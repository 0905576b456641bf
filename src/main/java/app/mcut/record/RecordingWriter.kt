package app.mcut.record

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.media.MediaCodec
import android.media.MediaMuxer
import android.provider.MediaStore
import android.system.ErrnoException
import android.system.OsConstants
import android.util.Log
import app.mcut.R
import java.util.Locale
import java.util.TimeZone
import uniffi.mcut_ffi.Failure
import uniffi.mcut_ffi.recordingDate

/**
 * Saves a captured recording into the gallery through MediaStore.
 */
object RecordingWriter {
  /** The gallery folder a finished screen recording is saved into. */
  const val SCREEN_FOLDER = "Movies/mcut/Recordings"

  /** The gallery folder a finished sound recording is saved into. */
  const val SOUND_FOLDER = "Music/mcut"

  /**
   * How far past the latest written audio sample the screen frames are written, in microseconds.
   */
  private const val INTERLEAVE_US = 500_000L

  fun save(context: Context, captured: Captured, door: RecordDoor): FinishedRecording {
    try {
      // A capture whose description isn't on disk yet gets it written first.
      if (Captured.read(captured.folder) == null) captured.write()
      val record = write(context, captured, door)
      // The gallery now holds the recording; the capture folder is no longer needed.
      captured.folder.deleteRecursively()
      return record
    } catch (nothing: NothingRecorded) {
      // Nothing can be saved from this capture, so its folder goes too; any other error keeps it
      // for a later retry.
      captured.folder.deleteRecursively()
      throw nothing
    } finally {
      Recorder.inUse.remove(captured.folder)
    }
  }

  private fun write(context: Context, captured: Captured, door: RecordDoor): FinishedRecording {
    // isScreen is true for RecordMode.Screen and picks the video collection, extension, MIME type
    // and folder.
    val isScreen = captured.mode == RecordMode.Screen
    if (isScreen && captured.screen == null) throw NothingRecorded("no frames were recorded")
    val sound = RecordedSound(captured.sound, captured.mic)
    if (!isScreen && sound.isEmpty) throw NothingRecorded("no sound was recorded")
    val resolver = context.contentResolver
    val collection =
      if (isScreen) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    val values = ContentValues().apply {
      put(MediaStore.MediaColumns.DISPLAY_NAME, "${name(context, System.currentTimeMillis())}.${if (isScreen) "mp4" else "m4a"}")
      put(MediaStore.MediaColumns.MIME_TYPE, if (isScreen) "video/mp4" else "audio/mp4")
      put(MediaStore.MediaColumns.RELATIVE_PATH, if (isScreen) SCREEN_FOLDER else SOUND_FOLDER)
      // The entry stays hidden from other apps until the write finishes and IS_PENDING is set back
      // to 0.
      put(MediaStore.MediaColumns.IS_PENDING, 1)
    }
    val pendingUri = resolver.insert(collection, values) ?: run {
      // The gallery refused the entry: release the sound before reporting it.
      sound.close()
      throw GalleryRefused(isScreen)
    }
    try {
      val (seconds, hasAudio) = sound.use { recorded ->
        checkNotNull(resolver.openFileDescriptor(pendingUri, "rw")).use { pfd ->
          mux(MediaMuxer(pfd.fileDescriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4), captured.screen, recorded)
        }
      }
      val done = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
      resolver.update(pendingUri, done, null, null)
      // The gallery item's row id
      val row = ContentUris.parseId(pendingUri)
      // Locale.ROOT keeps the decimal point the same on every device.
      Log.i("mcut.record", String.format(Locale.ROOT, "saved $pendingUri: %.1f s, sound %b", seconds, hasAudio))
      return FinishedRecording(
        captured.mode, row, seconds,
        captured.screen?.width ?: 0, captured.screen?.height ?: 0,
        hasAudio, door, captured.stopReason,
      )
    } catch (error: Exception) {
      // A failed save takes its pending gallery entry back.
      runCatching { resolver.delete(pendingUri, null, null) }
      throw error
    }
  }

  /**
   * The display name of a recording made at [millis], its date formatted for the device's time
   * zone and locale.
   */
  fun name(context: Context, millis: Long): String {
    val seconds = millis / 1000
    // The offset includes daylight saving at that instant; for example, UTC+2 gives 7,200,000 ms,
    // so 7200 s.
    val offsetSeconds = TimeZone.getDefault().getOffset(millis) / 1000
    val locale = Locale.getDefault().toLanguageTag()
    return context.getString(R.string.record_name, recordingDate(seconds, offsetSeconds, locale))
  }

  private fun mux(muxer: MediaMuxer, screen: ScreenCapture.Result?, sound: RecordedSound): Pair<Double, Boolean> {
    var started = false
    var audioTrack = -1
    var videoTrack = -1
    val info = MediaCodec.BufferInfo()
    val reader = screen?.let { EncodedFrames.Reader(it.frames.file) }
    var frame = reader?.next(info)
    var lastPts = 0L
    val seconds: Double

    // Adds the video track, if there is one, and starts the muxer.
    fun start() {
      if (screen != null) videoTrack = muxer.addTrack(screen.format)
      muxer.start()
      started = true
    }

    // Writes the screen frames up to [until] (in microseconds) into the video track.
    fun copyFrames(until: Long) {
      while (true) {
        val f = frame ?: break
        // A frame past the limit stays in frame and info for the next call.
        if (info.presentationTimeUs > until) break
        // Only the key-frame bit is kept from the stored flags.
        info.flags = info.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME
        muxer.writeSampleData(videoTrack, f, info)
        lastPts = info.presentationTimeUs
        frame = reader!!.next(info)
      }
    }

    try {
      if (!sound.isEmpty) {
        // The muxer starts once the audio format is known, since every track must be added before
        // start().
        val encoder = AacEncoder(
          RECORD_RATE,
          RECORD_CHANNELS,
          { format -> audioTrack = muxer.addTrack(format); start() },
        ) { f, bi ->
          muxer.writeSampleData(audioTrack, f, bi)
          // This keeps the tracks interleaved. For example, audio at 2,000,000 µs lets frames up
          // to 2,500,000 µs through.
          if (screen != null) copyFrames(bi.presentationTimeUs + INTERLEAVE_US)
        }
        try {
          while (true) {
            val read = sound.next() ?: break
            encoder.encode(read)
          }
          encoder.finish()
          seconds = encoder.seconds
        } finally {
          encoder.release()
        }
      } else {
        seconds = 0.0
      }
      // With no sound, or no audio format produced, the muxer starts here with video only.
      if (!started) start()
      if (screen != null) copyFrames(Long.MAX_VALUE)
      muxer.stop()
    } catch (e: Throwable) {
      // release() is a safe teardown from any state.
      runCatching { muxer.release() }
      reader?.close()
      throw e
    }
    runCatching { muxer.release() }
    reader?.close()
    // The length is whichever track ends later. For example, lastPts 9,950,000 at 60 fps adds
    // 16,666 µs, giving 9.97 s.
    return maxOf(
      seconds,
      if (screen != null) (lastPts + 1_000_000L / recordSettings.maxFps.toLong()) / 1_000_000.0 else 0.0,
    ) to (audioTrack >= 0)
  }
}

/** The failure a save error is reported as, looked for along the error's causes. */
fun failureOf(error: Throwable): Failure {
  // Causes are checked from outermost to innermost, and the first match wins.
  var cause: Throwable? = error
  while (cause != null) {
    if (cause is ErrnoException) {
      if (cause.errno == OsConstants.ENOSPC) return Failure.NoSpace
    } else {
      if (cause is SecurityException) return Failure.Permission
      if (cause is MediaCodec.CodecException) return Failure.Encoder
      if (cause is GalleryRefused) return if (cause.screen) Failure.Gallery else Failure.Other
    }
    // An ENOSPC that only appears in a message still counts as no space.
    if (cause.message?.contains("ENOSPC") == true) return Failure.NoSpace
    cause = cause.cause
  }
  return Failure.Other
}
