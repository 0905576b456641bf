package app.mcut.editor

import android.content.Context
import android.media.MediaCodecList
import android.net.Uri
import android.util.Log
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import uniffi.mcut_ffi.DecodedAudio
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.ExportPlan

/**
 * Renders the project to an H.264 MP4. **Video** is drawn on the GPU, or on the CPU where the GPU
 * path can't be set up; **audio** is decoded per frame, mixed by the [Engine] and encoded alongside.
 *
 * The output size, rate and frame count come from an [ExportPlan] when one is given, else from
 * [Engine.outputInfo]. A size no H.264 encoder on the device takes is refused up front ([canEncode]).
 */
object Exporter {

    /** Max concurrent audio readers for export (bounds hardware-codec instances). */
    const val MAX_DECODERS = 6

    /** Default video bitrate (12 Mbps) — used only when the plan carries none. */
    private const val DEFAULT_VIDEO_BITRATE = 12_000_000

    /** Default audio bitrate (192 kbps) — used only when the plan carries none. */
    private const val DEFAULT_AUDIO_BITRATE = 192_000

    /**
     * Draw exports on the CPU instead of the GPU, even when the GPU path is available.
     */
    @Volatile
    var forceCpu: Boolean = false

    data class Result(
        val file: File,
        val frames: Int,
        val seconds: Double,
        val drawMilliseconds: Double,      // avg per-frame time in composite+draw (GPU or CPU)
        val savedToGallery: Boolean,
        // Facts of the produced export (0 when unknown), so a caller logging one export line
        // gets its size, length and stream parameters.
        val bytes: Long = 0,
        val length: Double = 0.0,
        val width: Int = 0,
        val height: Int = 0,
        val fps: Double = 0.0,
        /** The published gallery item, else null. */
        val galleryUri: Uri? = null,
    )

    class Cancelled : Exception()

    /** Cached capability per output size. */
    private val encodable = ConcurrentHashMap<Pair<Int, Int>, Boolean>()

    /**
     * Whether any H.264 encoder on the device declares support for a [width]×[height] frame.
     */
    fun canEncode(width: Int, height: Int): Boolean =
        encodable.getOrPut(width to height) {
            /**
             * A codec whose capabilities query throws counts as not supporting the size.
             */
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
                info.isEncoder && "video/avc" in info.supportedTypes &&
                    runCatching {
                        info.getCapabilitiesForType("video/avc").videoCapabilities
                            ?.isSizeSupported(width, height) == true
                    }.getOrDefault(false)
            }
        }

    /**
     * @param plan a frame-accurate plan from the core ([Engine.exportPlan]); when null, the
     *   output geometry comes from [Engine.outputInfo].
     */
    fun export(
        context: Context,
        engine: Engine,
        media: MediaSet,
        output: File,
        galleryName: String?,
        progress: (Double) -> Unit,
        isCancelled: () -> Boolean = { false },
        plan: ExportPlan? = null,
    ): Result {
        val info = engine.outputInfo()
        val outW = (plan?.width ?: info.width).toInt()
        val outH = (plan?.height ?: info.height).toInt()
        val fps = plan?.fps?.toDouble() ?: info.fps
        val frameCount = (plan?.frameCount ?: info.frameCount).toInt()
        val hasAudio = plan?.hasAudio ?: info.hasAudio
        // A plan bitrate of zero or below falls back to the default.
        val videoBitrate = plan?.videoBitrate?.toInt()?.takeIf { it > 0 } ?: DEFAULT_VIDEO_BITRATE
        val audioBitrate = plan?.audioBitrate?.toInt()?.takeIf { it > 0 } ?: DEFAULT_AUDIO_BITRATE
        // Whether the output size differs from the engine's own output size.
        val scaleVideo = outW != info.width.toInt() || outH != info.height.toInt()

        // Refuse up front, before any encoder is configured, a size no H.264 encoder takes.
        if (!canEncode(outW, outH)) {
            throw IllegalStateException("no H.264 encoder on this phone takes ${outW}×$outH")
        }

        // With a gallery name the MP4 is written into a new gallery entry, else into [output].
        val entry = if (galleryName != null) GalleryEntry.create(context, galleryName) else null
        // The count covers video plus audio when the export has audio.
        val trackCount = if (hasAudio) 2 else 1
        val muxer = try {
            when {
                entry != null -> Muxer(entry.descriptor, trackCount)
                else -> Muxer(output, trackCount)
            }
        } catch (e: Exception) {
            // A gallery entry made before a failed muxer is discarded, not left behind.
            entry?.discard()
            throw e
        }

        val cpuVideo = {
            CpuVideo(engine, muxer, media, outW, outH, fps, videoBitrate, scaleVideo)
        }

        // Audio readers shared across frames, at most MAX_DECODERS of them; released on success,
        // cancellation and failure alike.
        val audioReaders = ReaderPool<String, AudioReader>(MAX_DECODERS)

        // Declared outside the try so the failure path can release whatever was created.
        var video: VideoTrack? = null
        var audioEnc: AudioEncoder? = null
        var drawNs = 0L
        val t0 = System.nanoTime()
        try {
            // Draw on the GPU unless forced onto the CPU; if the GPU path can't be set up,
            // draw on the CPU instead.
            video = if (forceCpu) cpuVideo() else runCatching { GlVideo(engine, muxer, media, outW, outH, fps, videoBitrate) }
                .onSuccess { Log.i("mcut", "export draws on the GPU") }
                .onFailure { Log.w("mcut", "GPU drawing unavailable, drawing on the CPU", it) }
                .getOrElse { cpuVideo() }
            val sampleRate = info.audioSampleRate.toInt()
            // Sample rate and channels always come from the engine's output info, even when a plan
            // is given.
            audioEnc = if (hasAudio) AudioEncoder(muxer, sampleRate, info.audioChannels.toInt(), audioBitrate) else null
            val rawVideo = video
            val renderAudio = audioEnc

            for (i in 0 until frameCount) {
                if (isCancelled()) throw Cancelled()
                // Draw frame i; append returns the time it took, in nanoseconds.
                drawNs += rawVideo.append(i)
                // Audio: decode the clips the engine asks for over this frame's sample span and
                // let the engine mix them.
                if (renderAudio != null) {
                    // Both ends are rounded from the frame index, so spans meet with no gap and no
                    // drift builds up. At 44100 Hz and 30 fps, frame 0 covers samples 0 to 1470
                    // and frame 1 covers 1470 to 2940.
                    val startSample = Math.round(i.toDouble() * sampleRate / fps)
                    val end = Math.round((i + 1).toDouble() * sampleRate / fps)
                    val sampleCount = (end - startSample).toInt().toUInt()
                    val reqs = engine.audioRequests(startSample.toULong(), sampleCount)
                    val clips = ArrayList<DecodedAudio>()
                    for (rq in reqs) {
                        val item = media[rq.mediaId] ?: continue
                        if (item.isImage) continue
                        // Readers are keyed by media id and reused across frames. A clip whose
                        // reader or read yields null is left out, and the rest are still mixed.
                        val c = audioReaders.get(rq.mediaId) { AudioReader(item) }?.read(
                            rq.sourceStartSeconds, rq.sourceEndSeconds, rq.mediaId,
                        ) ?: continue
                        clips.add(c)
                    }
                    val mixed = engine.mixAudio(startSample.toULong(), sampleCount, clips)
                    renderAudio.append(mixed, startSample)
                }
                // Progress is reported every 10th frame. maxOf keeps a zero frame count from
                // dividing by zero.
                if (i % 10 == 0) progress(i.toDouble() / maxOf(frameCount, 1))
            }
            rawVideo.finish()
            renderAudio?.finish()
            muxer.finish()
        } catch (failure: Throwable) {
            // Release the encoders and readers, drop the partial output (a gallery entry is
            // discarded, never published) and rethrow.
            video?.close()
            audioEnc?.close()
            audioReaders.closeAll()
            muxer.abandon()
            output.delete()
            entry?.discard()
            throw failure
        }
        // The encode finished; release the encoders and readers.
        video?.close()
        audioEnc?.close()
        audioReaders.closeAll()

        val seconds = (System.nanoTime() - t0) / 1e9
        // Cancellation is checked again after the encode finishes, so a cancel during the finish
        // steps still discards the file instead of publishing it.
        if (isCancelled()) {
            output.delete()
            entry?.discard()
            throw Cancelled()
        }
        // The size is read before publishing, while the entry is still open.
        val producedBytes = entry?.size() ?: output.length()
        val shared = entry?.publish()       // publish after success only — never a cancelled file
        progress(1.0)
        // Average draw time is drawNs / 1e6 / frames, so 300 frames taking 3e9 ns in total gives
        // 10 ms. Length is frameCount / fps, so 300 / 30 gives 10 s.
        return Result(output, frameCount, seconds, drawNs / 1e6 / maxOf(frameCount, 1),
            shared != null, producedBytes, frameCount / fps, outW, outH, fps, shared)
    }

}
