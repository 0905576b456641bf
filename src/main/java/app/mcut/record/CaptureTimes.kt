package app.mcut.record

import android.media.AudioRecord
import android.media.AudioTimestamp
import kotlin.math.roundToLong

/**
 * Maps a frame position of an [AudioRecord] to monotonic nanoseconds: from the record's hardware
 * timestamp when it has one, otherwise interpolated back from when the read ending at `readEnd`
 * returned.
 */
internal class CaptureTimes(
    private val record: AudioRecord,
    private val rate: Int,
) {
    private val timestamp = AudioTimestamp()

    fun of(frame: Long, readEnd: Long, readAt: Long): Long =
        exact(frame) ?: (readAt - ((readEnd - frame) * 1e9 / rate).roundToLong())

    fun exact(frame: Long): Long? {
        if (record.getTimestamp(timestamp, AudioTimestamp.TIMEBASE_MONOTONIC) != AudioRecord.SUCCESS) {
            return null
        }
        val playhead = timestamp.framePosition
        // Frames after the timestamp's framePosition land later than its nanoTime, and earlier
        // frames land before it.
        return timestamp.nanoTime + ((frame - playhead) * 1e9 / rate).roundToLong()
    }
}
