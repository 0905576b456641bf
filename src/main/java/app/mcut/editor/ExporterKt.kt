@file:JvmName("ExporterKt")

package app.mcut.editor

import android.media.MediaCodec
import java.nio.ByteBuffer

/**
 * Drain available encoded output into the muxer. With `endOfStream` wait for the EOS
 * flag; otherwise return as soon as the codec has nothing ready right now.
 */
internal fun drainInto(
    encoder: MediaCodec,
    muxer: Muxer,
    info: MediaCodec.BufferInfo,
    track: IntArray,
    endOfStream: Boolean,
) {
    while (true) {
        // At end of stream each poll waits up to 10 ms (10_000 µs) and the loop runs until the EOS
        // flag. Otherwise the poll never blocks.
        val out = encoder.dequeueOutputBuffer(info, if (endOfStream) 10_000 else 0)
        when {
            out == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                if (!endOfStream) return
            }
            // The track index goes into the one-element array so the caller keeps it across calls.
            out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> track[0] = muxer.addTrack(encoder.outputFormat)
            out >= 0 -> {
                val buffer: ByteBuffer = encoder.getOutputBuffer(out)!!
                val isConfig = info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
                // Codec-config buffers are skipped because the format change carries them. Data
                // that arrives before a track is added is dropped.
                if (info.size > 0 && !isConfig && track[0] >= 0) {
                    buffer.position(info.offset); buffer.limit(info.offset + info.size)
                    muxer.write(track[0], buffer, info)
                }
                encoder.releaseOutputBuffer(out, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
            }
        }
    }
}
