package app.mcut.record

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaMuxer
import android.media.MediaRecorder
import android.util.Log
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.math.roundToLong
import kotlin.ranges.coerceAtLeast

/**
 * Records the microphone to a scratch PCM file in the no-backup folder, then encodes it to
 * AAC on [finish].
 */
class VoiceRecorder(context: Context) {
    /**
     * The nanoTime in the name gives each recorder its own scratch file.
     */
    private val pcm = File(File(context.noBackupFilesDir, FOLDER).apply { mkdirs() }, "voice-${System.nanoTime()}.pcm")
    /**
     * The buffer holds at least RECORD_RATE bytes, half a second of 16-bit mono.
     */
    private val record = AudioRecord.Builder()
        .setAudioSource(MediaRecorder.AudioSource.MIC)
        .setAudioFormat(AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(RECORD_RATE).setChannelMask(AudioFormat.CHANNEL_IN_MONO).build())
        .setBufferSizeInBytes(maxOf(AudioRecord.getMinBufferSize(RECORD_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RECORD_RATE / 2) * 2)
        .build()
    /**
     * Opened before the microphone check so the failure path can close it.
     */
    private val out: BufferedOutputStream
    private val times = CaptureTimes(record, RECORD_RATE)
    private val worker: Thread

    /**
     * Written by the worker thread and read from others.
     */
    @Volatile private var frames = 0L
    @Volatile private var stopped = false
    /** The system-clock time of the first captured frame, or null until it's known. */
    @Volatile var firstFrameNanos: Long? = null
        private set

    /** Seconds captured so far. */
    val seconds get() = frames.toDouble() / RECORD_RATE

    init {
        out = BufferedOutputStream(FileOutputStream(pcm), 1 shl 16)
        try {
            // On failure everything opened so far is released, the scratch file deleted, and the
            // worker never starts.
            check(record.state == AudioRecord.STATE_INITIALIZED) { "the microphone didn't start" }
            record.startRecording()
        } catch (e: Exception) {
            runCatching { out.close() }
            record.release()
            pcm.delete()
            throw e
        }
        // Reads on its own thread at the highest priority.
        worker = thread(name = "mcut-voiceover", priority = Thread.MAX_PRIORITY) { readLoop() }
    }

    private fun readLoop() {
        // RECORD_RATE / 50 samples of 2 bytes each: 20 ms per read.
        val buffer = ByteArray(RECORD_RATE / 50 * 2)
        var anchored = false // set once the capture reports an exact time for the first frame
        try {
            while (!stopped) {
                val n = record.read(buffer, 0, buffer.size, AudioRecord.READ_BLOCKING)
                // A negative count is an error code; throwing ends the loop.
                check(n >= 0) { "AudioRecord.read $n" }
                if (n == 0) continue
                val samples = n / 2
                val end = frames + samples
                // Until an exact time is reported, the earlier estimate is kept.
                if (!anchored) {
                    // Once an exact time is found, the estimate is no longer updated.
                    val exact = times.exact(0L)
                    anchored = exact != null
                    firstFrameNanos = exact ?: firstFrameNanos ?: times.of(0L, end, System.nanoTime())
                }
                // Only whole 2-byte samples are written; an odd last byte is dropped.
                out.write(buffer, 0, samples * 2)
                // Set after the write, so seconds never counts frames not yet written.
                frames = end
            }
        } catch (e: Exception) {
            // Errors after stopped is set come from the shutdown and are not logged.
            if (!stopped) Log.w("mcut.record", "voiceover stopped", e)
        }
    }

    /** Stops the capture and throws the recording away. */
    fun cancel() {
        stopCapture()
        pcm.delete()
    }

    private fun stopCapture() {
        // Repeated calls do nothing, so cancel after finish is harmless.
        if (stopped) return
        stopped = true
        // Stopping first unblocks the worker's read; the stream is closed only after the join, so
        // its last writes are flushed.
        runCatching { record.stop() }
        worker.join(2_000)
        runCatching { out.close() }
        record.release()
    }

    /**
     * Stops the capture and encodes it to [target] as AAC, skipping [skipSeconds] from its
     * start; null if what's left is too short.
     */
    fun finish(target: File, skipSeconds: Double): Double? = try {
        stopCapture()
        // An even byte count keeps whole samples; a negative skip counts as 0.
        val skip = (RECORD_RATE * skipSeconds).roundToLong().coerceAtLeast(0) * 2
        // Negative when the skip exceeds the capture, which then falls below the minimum.
        val length = pcm.length() - skip
        // Too short a take is dropped.
        val minimum = (recordSettings.minVoiceoverSeconds * RECORD_RATE).roundToLong() * 2
        if (length < minimum) null else {
            target.parentFile?.mkdirs()
            // Any old file is removed so the muxer starts fresh.
            target.delete()
            val muxer = MediaMuxer(target.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            try {
                // Set by the format callback, which also starts the muxer, before any sample is
                // written.
                var track = -1
                val encoder = AacEncoder(
                    RECORD_RATE, 1, { track = muxer.addTrack(it); muxer.start() },
                    { data, info -> muxer.writeSampleData(track, data, info) },
                )
                val seconds = try {
                    FileInputStream(pcm).use { input ->
                        input.skip(skip)
                        val buffer = ByteArray(RECORD_RATE)
                        while (true) {
                            val n = input.read(buffer)
                            if (n <= 0) break
                            // An odd trailing byte is no whole sample and is left out.
                            encoder.encode(buffer, n - n % 2)
                        }
                    }
                    encoder.finish()
                    encoder.seconds
                } finally {
                    encoder.release()
                }
                // Reached only when encoding succeeded; release below always runs.
                muxer.stop()
                seconds
            } finally {
                runCatching { muxer.release() }
            }.also { Log.i("mcut.record", "voiceover: ${"%.2f".format(Locale.ROOT, it)} s, skipped ${"%.3f".format(Locale.ROOT, skipSeconds)} s") }
        }
    } finally {
        // The scratch file is deleted on success, on a too-short take and on error.
        pcm.delete()
    }

    private companion object { const val FOLDER = "voiceover" }
}
