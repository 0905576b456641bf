package app.mcut.record

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.util.Log

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.sqrt

import uniffi.mcut_ffi.alignRecordedStream

/**
 * Pulls one PCM source off an [AudioRecord] and writes it live to a file as 16-bit
 * stereo. Mono sources are duplicated across both channels.
 *
 * Every chunk's timestamp is placed on the shared recording clock, and each
 * discontinuity is made explicit on the stream ([alignRecordedStream]) by adding
 * silence or dropping frames. The stream is measured on the pass that writes it,
 * and the result is logged when it stops.
 */
class PcmCapture private constructor(
    private val name: String,
    private val record: AudioRecord,
    private val file: File,
    private val clock: RecordingClock,
    private val sourceChannels: Int,
) {
    private val out = BufferedOutputStream(FileOutputStream(file), 64 * 1024)
    private val times = CaptureTimes(record, RECORD_RATE)
    private val worker: Thread

    @Volatile private var stopped = false

    /** PCM bytes written into the file so far. */
    @Volatile var bytes: Long = 0
        private set

    /** Set when the stream stopped for any reason other than [stop]. */
    @Volatile var failure: Exception? = null
        private set

    // Fields the worker alone touches, read by [stop] after joining the worker.
    private var peak = 0
    private var squares = 0.0
    private var counted = 0L
    private var written = 0L
    private var padded = 0L
    private var skipped = 0L

    init {
        // The file stream is already open here, so a failed start closes it and releases the
        // recorder before rethrowing, and no worker thread starts.
        try {
            record.startRecording()
        } catch (e: Exception) {
            // Closed by hand so a failed start leaks nothing.
            runCatching { out.close() }
            record.release()
            throw e
        }
        worker = thread(name = "mcut-record-$name", priority = Thread.MAX_PRIORITY) { run() }
    }

    private fun run() {
        // One read covers a fiftieth of a second: 20 ms of frames.
        val chunkFrames = RECORD_RATE / CHUNKS_PER_SECOND
        // Two bytes per 16-bit sample per source channel.
        val source = ByteArray(sourceChannels * chunkFrames * 2)
        val stereo = ByteArray(FRAME_BYTES * chunkFrames)
        // Never written to: a zero-filled ByteArray is silence in 16-bit PCM, sized for one whole
        // chunk of stereo frames.
        val silence = ByteArray(stereo.size)
        try {
            // Source frame index of the next read. It counts dropped frames too, so each chunk's
            // timestamp stays at its real place in the source.
            var start = 0L
            while (!stopped) {
                val got = record.read(source, 0, source.size, AudioRecord.READ_BLOCKING)
                if (got < 0) throw IllegalStateException("$name: AudioRecord.read $got")
                if (got == 0) continue
                val wallAtEnd = System.nanoTime()
                // Whole frames only; bytes of a partial frame are not counted.
                val frames = got / (2 * sourceChannels)
                val clockNs = clock.at(times.of(start, start + frames, wallAtEnd))
                if (clockNs == null) {
                    // The clock hasn't started yet: these frames are dropped whole.
                    start += frames
                    continue
                }

                val alignment = alignRecordedStream(
                    written.toULong(),
                    clockNs / 1e9,
                    frames.toUInt(),
                    RECORD_RATE.toUInt(),
                )
                // The gap is filled with real zero samples, so the track's length
                // is counted through it.
                var padding = alignment.silenceFrames.toLong()
                if (padding > 0) {
                    // Alignment before the first written frame is the stream's starting offset, so
                    // it is not logged as a gap.
                    if (written > 0) {
                        Log.d("mcut.record", "$name: ${padding * 1000 / RECORD_RATE} ms of silence at ${written * 1000 / RECORD_RATE} ms")
                    }
                    padded += padding
                    while (padding > 0) {
                        val n = minOf(padding, chunkFrames.toLong()).toInt()
                        out.write(silence, 0, n * FRAME_BYTES)
                        written += n
                        padding -= n
                    }
                }
                // At most this chunk's frames are dropped; any excess the alignment asks for is
                // not carried to the next chunk.
                val drop = alignment.dropFrames.toInt().coerceAtMost(frames)
                if (drop > 0) {
                    if (written > 0) {
                        Log.d("mcut.record", "$name: ${drop * 1000 / RECORD_RATE} ms dropped at ${written * 1000 / RECORD_RATE} ms")
                    }
                    skipped += drop
                }
                val keep = frames - drop
                if (keep > 0) {
                    val outBytes = toStereo(source, skipFrames = drop, frames = keep, out = stereo)
                    measure(stereo, outBytes)
                    out.write(stereo, 0, outBytes)
                    written += keep
                    bytes = written * FRAME_BYTES
                }
                start += frames
            }
        } catch (e: Exception) {
            // An error after [stop] has been called comes from the stop itself;
            // any other one ended this stream on its own.
            if (!stopped) {
                Log.w("mcut.record", "$name stream stopped", e)
                failure = e
            }
        }
    }

    /**
     * Expands source frames into interleaved 16-bit stereo, duplicating a mono
     * source across both channels. Returns the bytes written to [out].
     */
    private fun toStereo(input: ByteArray, skipFrames: Int, frames: Int, out: ByteArray): Int {
        if (sourceChannels == RECORD_CHANNELS) {
            // Interleaved 16-bit, two channels: the taken frames are contiguous.
            System.arraycopy(input, skipFrames * FRAME_BYTES, out, 0, frames * FRAME_BYTES)
        } else {
            // Each mono sample's two bytes fill both the left and the right slot of the output
            // frame.
            for (i in 0 until frames) {
                val s = (skipFrames + i) * 2
                out[FRAME_BYTES * i] = input[s]
                out[FRAME_BYTES * i + 1] = input[s + 1]
                out[FRAME_BYTES * i + 2] = input[s]
                out[FRAME_BYTES * i + 3] = input[s + 1]
            }
        }
        return frames * FRAME_BYTES
    }

    private fun measure(pcm: ByteArray, size: Int) {
        var i = 0
        while (i + 1 < size) {
            // Little-endian: the low byte is masked to unsigned and the high byte keeps its sign,
            // giving -32768..32767.
            val sample = pcm[i].toInt() and 0xFF or (pcm[i + 1].toInt() shl 8)
            val a = kotlin.math.abs(sample)
            if (a > peak) peak = a
            // Summed in double: one full-scale sample squares to about 1.07e9, so two would
            // already overflow an Int.
            squares += sample.toDouble() * sample
            counted++
            i += 2
        }
    }

    /** Stops the stream and returns the file it wrote, or null when nothing did. */
    fun stop(): File? {
        // Set before [record.stop], so a read that then fails counts as part of the stop, not as a
        // [failure].
        stopped = true
        runCatching { record.stop() }
        // Waits a bounded time for the read loop to leave.
        worker.join(STOP_WAIT_MS)
        // Closed before the length check below, so buffered bytes reach the file first.
        runCatching { out.close() }
        record.release()
        val rms = if (counted > 0) sqrt(squares / counted) else 0.0
        Log.i(
            "mcut.record",
            "$name: %.1f s, peak %d, rms %.0f, %d ms of silence added, %d ms dropped"
                .format(Locale.ROOT, written.toDouble() / RECORD_RATE, peak, rms, padded * 1000 / RECORD_RATE, skipped * 1000 / RECORD_RATE),
        )
        // A file with no bytes, as when the clock never started during the take, comes back as
        // null.
        return file.takeIf { it.length() > 0 }
    }

    companion object {
        /** Reads per second. */
        private const val CHUNKS_PER_SECOND = 50

        /** How long [stop] waits for the read loop to leave. */
        private const val STOP_WAIT_MS = 2_000L

        /**
         * A capture of what other apps play into [projection]: media, game and
         * unknown usages.
         */
        fun playback(projection: MediaProjection, file: File, clock: RecordingClock): PcmCapture {
            val config = AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build()
            val record = AudioRecord.Builder()
                .setAudioFormat(format(AudioFormat.CHANNEL_IN_STEREO))
                .setBufferSizeInBytes(bufferSize(AudioFormat.CHANNEL_IN_STEREO))
                .setAudioPlaybackCaptureConfig(config)
                .build()
            if (record.state != AudioRecord.STATE_INITIALIZED) {
                record.release()
                throw IllegalStateException("playback capture didn't start")
            }
            return PcmCapture("sound", record, file, clock, sourceChannels = 2)
        }

        /**
         * The microphone, as stereo where the device takes it and as mono
         * otherwise.
         */
        fun microphone(file: File, clock: RecordingClock): PcmCapture {
            // Stereo first; a builder that throws or a recorder left uninitialized falls through
            // to mono, the latter released first.
            for (channels in listOf(AudioFormat.CHANNEL_IN_STEREO, AudioFormat.CHANNEL_IN_MONO)) {
                val record = runCatching {
                    AudioRecord.Builder()
                        .setAudioSource(MediaRecorder.AudioSource.MIC)
                        .setAudioFormat(format(channels))
                        .setBufferSizeInBytes(bufferSize(channels))
                        .build()
                }.getOrNull() ?: continue
                if (record.state == AudioRecord.STATE_INITIALIZED) {
                    return PcmCapture(
                        "mic", record, file, clock,
                        if (channels == AudioFormat.CHANNEL_IN_STEREO) 2 else 1,
                    )
                }
                record.release()
            }
            throw IllegalStateException("the microphone didn't start")
        }

        private fun format(channels: Int) = AudioFormat.Builder()
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setSampleRate(RECORD_RATE)
            .setChannelMask(channels)
            .build()

        /**
         * The larger of the platform minimum and a quarter second of stereo frames, then doubled.
         */
        private fun bufferSize(channels: Int) =
            max(
                AudioRecord.getMinBufferSize(RECORD_RATE, channels, AudioFormat.ENCODING_PCM_16BIT),
                RECORD_RATE * FRAME_BYTES / 4, // at least 250 ms
            ) * 2
    }
}
