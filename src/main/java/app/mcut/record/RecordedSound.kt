package app.mcut.record

import java.io.Closeable
import java.io.File
import java.io.InputStream
import uniffi.mcut_ffi.mixRecordedAudio

/**
 * A take's sound as it is encoded: the sound other apps played and the microphone, both 16-bit
 * stereo on the same clock, read chunk by chunk and mixed by the core. Either file may be absent.
 */
class RecordedSound(sound: File?, mic: File?) : Closeable {
    /** True when neither source holds a byte. */
    val isEmpty: Boolean = (sound?.length() ?: 0L) == 0L && (mic?.length() ?: 0L) == 0L

    private val soundIn = sound?.inputStream()?.buffered()
    private val micIn = mic?.inputStream()?.buffered()

    // Whole frames per chunk: 0.5 s at 48000 Hz is 24000 frames, 96000 bytes.
    private val chunk = ByteArray((recordSettings.mixChunkSeconds * RECORD_RATE).toInt() * FRAME_BYTES)

    /** The next mixed chunk, or null once both sources are used up. */
    fun next(): ByteArray? {
        val sound = soundIn?.let(::read) ?: ByteArray(0)
        val mic = micIn?.let(::read) ?: ByteArray(0)
        if (sound.isEmpty() && mic.isEmpty()) return null
        // A source that ended earlier gives a shorter or empty chunk.
        return mixRecordedAudio(sound, mic, recordSettings.micGain)
    }

    /** Up to one chunk from [input], short only at its end. */
    private fun read(input: InputStream): ByteArray {
        var size = 0
        while (size < chunk.size) {
            val n = input.read(chunk, size, chunk.size - size)
            if (n < 0) break
            size += n
        }
        return chunk.copyOf(size)
    }

    override fun close() {
        soundIn?.close()
        micIn?.close()
    }
}
