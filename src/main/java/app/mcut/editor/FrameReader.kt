package app.mcut.editor

import android.media.Image
import java.nio.ByteBuffer
import java.util.TreeMap
import kotlin.math.max
import kotlin.math.min
import uniffi.mcut_ffi.DecodedFrame
import uniffi.mcut_ffi.FrameFormat

/**
 * Reads single frames from one video, keeping its [VideoStream] open across
 * requests. A request behind the stream's position decodes again into a cache of
 * nearby frames; one ahead decodes forward only.
 */
class FrameReader(
    input: MediaInput,
    // The size the frames are shown at, for whole-step downscaling.
    // 0 keeps the source size.
    private val maxWidth: Int = 0,
    private val maxHeight: Int = 0
): AutoCloseable {
    private val stream = VideoStream(input, null)

    /** Frames decoded by [readBackwards], keyed by PTS. */
    private val cache = TreeMap<Long, DecodedFrame>()
    private var cachedFrom = Long.MIN_VALUE
    private var cachedTo = Long.MIN_VALUE

    /** True when the window starts at the clip's beginning. */
    private var cachedFromStart = false
    private var cachedBytes = 0L

    private var current: DecodedFrame? = null

    fun frame(seconds: Double, mediaId: String): DecodedFrame? {
        // Adds half a millisecond before truncating, so float error can't land a request just
        // below a frame's PTS; 0.0333 s becomes 33_800 µs.
        val dueUs = ((seconds + 0.0005) * 1_000_000.0).toLong()

        // From the decoded window: a request inside it never touches the codec.
        cached(dueUs)?.let {
            // Cached frames carry an empty id and time 0.0, so every returned frame is a copy
            // stamped with the request.
            return it.copy(mediaId = mediaId, sourceSeconds = seconds)
        }

        if (stream.hasCurrent && dueUs < stream.currentUs) {
            readBackwards(dueUs)
            cached(dueUs)?.let {
                // Kept as the fallback for a later forward request that yields no new output.
                current = it
                return it.copy(mediaId = mediaId, sourceSeconds = seconds)
            }
        }

        val index = stream.advance(seconds)
        if (!stream.hasCurrent) current = null // before this clip's first frame
        if (index >= 0) {
            // A missing image or a failed pack keeps the previous frame; the buffer is released
            // either way.
            current = stream.decoder.getOutputImage(index)?.use { pack(it) } ?: current
            stream.decoder.releaseOutputBuffer(index, false)
        }
        return current?.copy(mediaId = mediaId, sourceSeconds = seconds)
    }

    private fun cached(dueUs: Long): DecodedFrame? {
        if (cache.isEmpty()) return null
        // floorEntry gives the latest frame at or before the request.
        if (dueUs in cachedFrom..cachedTo) return cache.floorEntry(dueUs)?.value
        // A backward seek to before the first frame shows the first frame.
        if (cachedFromStart && dueUs < cachedFrom) return cache.firstEntry()?.value
        return null
    }

    /**
     * Decodes through [dueUs] and caches the frames that come out.
     */
    private fun readBackwards(dueUs: Long) {
        val frames = TreeMap<Long, DecodedFrame>()
        stream.decodeThrough(dueUs) { pts, index ->
            stream.decoder.getOutputImage(index)?.use { pack(it)?.let { p -> frames[pts] = p } }
            stream.decoder.releaseOutputBuffer(index, false)
        }
        if (frames.isEmpty()) return
        val firstPts = frames.firstKey()

        // Unless the new frames run into the cached window from below, they
        // replace it.
        if (cache.isEmpty() || dueUs >= cachedFrom || frames.lastKey() < cachedFrom) {
            cache.clear()
            cachedBytes = 0L
            // The window reaches the request even when no frame lies exactly there; max keeps it
            // covering the first frame when the request precedes it.
            cachedTo = max(dueUs, firstPts)
        }
        cachedFrom = firstPts
        // Set when the request came before every decoded frame.
        cachedFromStart = dueUs < firstPts
        for ((pts, frame) in frames) {
            val previous = cache.put(pts, frame)
            // Replacing a frame at the same PTS removes its old size, so cachedBytes stays the sum
            // of cached data.
            if (previous != null) cachedBytes -= previous.data.size
            cachedBytes += frame.data.size
        }

        // Keep at most 24 MiB, dropping the frames past the requested one first.
        val budgetBytes = 24L shl 20
        // Never drops the last frame or any frame at or before the request, so the total may stay
        // above budget.
        while (cachedBytes > budgetBytes && cache.size > 1 && cache.lastKey() > dueUs) {
            cachedBytes -= cache.pollLastEntry()!!.value.data.size
            // Shrinks the window so later requests past the dropped frames decode again.
            cachedTo = min(cachedTo, cache.lastKey())
        }
    }

    /**
     * Packs a decoded frame into I420/NV12, downscaled by a whole step when a
     * target size is set.
     */
    private fun pack(image: Image): DecodedFrame? {
        val crop = image.cropRect
        val step = if (maxWidth > 0 && maxHeight > 0) {
            // Floor division keeps the result no smaller than the target. Crop 1920x1080 with
            // target 640x360 gives step 3; a target larger than the crop gives 0, raised to 1.
            max(1, min(crop.width() / maxWidth, crop.height() / maxHeight))
        } else 1
        return if (step == 1) packFull(image) else packSubsampled(image, step)
    }

    /**
     * Copies only the crop rect.
     */
    private fun packFull(image: Image): DecodedFrame? {
        val crop = image.cropRect
        val w = crop.width(); val h = crop.height()
        // Chroma rounds up for odd sizes: width 1921 gives 961.
        val cw = (w + 1) / 2; val ch = (h + 1) / 2

        val planes = image.planes
        val yPlane = planes[0]; val uPlane = planes[1]; val vPlane = planes[2]
        // 1920x1080 needs 2_073_600 luma plus 2 × 960 × 540 chroma = 3_110_400 bytes.
        val out = ByteArray(w * h + 2 * cw * ch)

        copyPlane(yPlane.buffer, yPlane.rowStride, crop.left, crop.top, w, h, out, 0)

        // A pixel stride of 2 means U and V interleave in the source, so the output is NV12
        // instead of I420.
        val uIsSemi = uPlane.pixelStride == 2
        if (!uIsSemi) {
            copyPlane(uPlane.buffer, uPlane.rowStride, crop.left / 2, crop.top / 2, cw, ch, out, w * h)
            copyPlane(vPlane.buffer, vPlane.rowStride, crop.left / 2, crop.top / 2, cw, ch, out, w * h + cw * ch)
        } else {
            // NV12: interleave U and V in one pass.
            val uRow = ByteArray(uPlane.rowStride)
            val vRow = ByteArray(vPlane.rowStride)
            for (y in 0 until ch) {
                readRow(uPlane.buffer, (crop.top / 2 + y) * uPlane.rowStride, uRow)
                readRow(vPlane.buffer, (crop.top / 2 + y) * vPlane.rowStride, vRow)
                // Each NV12 chroma row holds cw U/V pairs, 2 × cw bytes.
                var d = w * h + y * cw * 2
                // Byte offset of the crop's first chroma pair, an even number.
                val src = crop.left / 2 * 2
                for (x in 0 until cw) {
                    out[d++] = uRow[src + x * 2]
                    out[d++] = vRow[src + x * 2]
                }
            }
        }

        return DecodedFrame("", 0.0, w.toUInt(), h.toUInt(),
            if (uIsSemi) FrameFormat.NV12 else FrameFormat.I420, out)
    }

    /**
     * Keeps every [step]-th pixel of the crop in each direction.
     */
    private fun packSubsampled(image: Image, step: Int): DecodedFrame {
        val crop = image.cropRect
        val w = crop.width() / step
        val h = crop.height() / step
        val cw = (w + 1) / 2; val ch = (h + 1) / 2

        val planes = image.planes
        val yPlane = planes[0]; val uPlane = planes[1]; val vPlane = planes[2]
        val out = ByteArray(w * h + 2 * cw * ch)
        // Large enough for a row of any plane.
        val row = ByteArray(maxOf(yPlane.rowStride, uPlane.rowStride, vPlane.rowStride))

        for (y in 0 until h) {
            readRow(yPlane.buffer, (crop.top + y * step) * yPlane.rowStride, row)
            for (x in 0 until w) out[y * w + x] = row[crop.left + x * step]
        }

        for ((plane, base) in listOf(uPlane to w * h, vPlane to w * h + cw * ch)) {
            val pixelStride = plane.pixelStride
            for (y in 0 until ch) {
                // Chroma rows and columns are also stepped; multiplying by pixelStride reads
                // planar and interleaved chroma alike, so the output is always I420.
                readRow(plane.buffer, (crop.top / 2 + y * step) * plane.rowStride, row)
                for (x in 0 until cw) {
                    out[base + y * cw + x] = row[(crop.left / 2 + x * step) * pixelStride]
                }
            }
        }
        return DecodedFrame("", 0.0, w.toUInt(), h.toUInt(), FrameFormat.I420, out)
    }

    override fun close() {
        stream.close()
    }
}

/** Copies a [w]×[h] block at [left], [top] of a one-byte-per-pixel plane into [out] from [offset], row by row. */
private fun copyPlane(plane: ByteBuffer, rowStride: Int, left: Int, top: Int, w: Int, h: Int, out: ByteArray, offset: Int) {
    val source = plane.duplicate()
    for (y in 0 until h) {
        source.position((top + y) * rowStride + left)
        source.get(out, offset + y * w, w)
    }
}

/** Reads the plane's bytes from [position] into [row]; the last row of a plane may be shorter than the stride. */
private fun readRow(plane: ByteBuffer, position: Int, row: ByteArray) {
    val source = plane.duplicate()
    source.position(position)
    source.get(row, 0, minOf(row.size, source.remaining()))
}
