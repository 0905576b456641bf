package app.mcut.editor

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.io.FileDescriptor
import java.nio.ByteBuffer

/**
 * An MP4 being written: it starts once all [trackCount] tracks are added, and holds the samples
 * that come before that.
 */
class Muxer private constructor(private val muxer: MediaMuxer, private val trackCount: Int) {
    constructor(descriptor: FileDescriptor, trackCount: Int) :
        this(MediaMuxer(descriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4), trackCount)

    constructor(file: File, trackCount: Int) :
        this(MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4), trackCount)

    private var added = 0
    private var started = false
    private val held = ArrayList<Pair<Int, Pair<ByteBuffer, MediaCodec.BufferInfo>>>()

    fun addTrack(format: MediaFormat): Int {
        val track = muxer.addTrack(format)
        if (++added == trackCount) {
            muxer.start()
            started = true
            for ((index, sample) in held) muxer.writeSampleData(index, sample.first, sample.second)
            held.clear()
        }
        return track
    }

    /** Writes [buffer] from its position to its limit, or holds a copy until the muxer starts. */
    fun write(track: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        if (started) return muxer.writeSampleData(track, buffer, info)
        val copy = ByteBuffer.allocate(buffer.remaining()).put(buffer).flip() as ByteBuffer
        held += track to (copy to MediaCodec.BufferInfo().apply { set(0, copy.remaining(), info.presentationTimeUs, info.flags) })
    }

    /** Completes the file. */
    fun finish() {
        muxer.stop()
        muxer.release()
    }

    /** Lets go of an unfinished file. */
    fun abandon() {
        if (started) runCatching { muxer.stop() }
        runCatching { muxer.release() }
    }
}
