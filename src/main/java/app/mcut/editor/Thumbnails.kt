/*
 * Renders filter preview thumbnails for one clip on a background thread and delivers each one on
 * the main thread. Construction snapshots the project JSON, the clip's frame time and the target
 * size, so edits made afterward do not reach the thumbnails. The worker rebuilds an engine from
 * that snapshot and decodes the clip's frames once. It then renders one preview per filter,
 * starting with no filter. cancel() sets a volatile flag that is read before each render and
 * before each delivery.
 */
package app.mcut.editor

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.nio.ByteBuffer
import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.roundToInt
import uniffi.mcut_ffi.DecodedFrame
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.FrameFormat

internal class Thumbnails(
    model: EditorModel,
    private val clipId: String,
    private val names: List<String>,
    private val height: Int,
    private val onImage: (String, ImageBitmap) -> Unit,
) {

    @Volatile
    private var cancelled = false

    private val json = model.engine.projectJson()

    private val seconds = model.clipFrameTime(clipId)

    private val resolver = model.resolver

    /**
     * Width follows the aspect ratio with a floor of 2. For example, a height of 64 at a ratio of
     * 1.5 gives 96.
     */
    private val width = max(2, (height * model.aspectRatio).roundToInt())

    private val main = Handler(Looper.getMainLooper())

    fun start() {
        thread(name = "mcut-filter-thumbnails") {
            // Any failure stops the remaining thumbnails and is only logged.
            runCatching(::draw).exceptionOrNull()?.let { Log.w("mcut", "filter thumbnails failed", it) }
        }
    }

    fun cancel() {
        cancelled = true
    }

    private fun draw() {
        Engine.fromJson(json).use { copy ->
            val frames = decode(copy)
            // A null name renders the clip without any filter.
            val pass = listOf<String?>(null) + names
            for (name in pass) {
                if (cancelled) break
                copy.setFilter(clipId, name, 1f, false)
                val bytes = copy.renderPreview(
                    seconds,
                    frames,
                    width = width.toUInt(),
                    height = height.toUInt(),
                    format = FrameFormat.RGBA,
                )
                val bitmap = Bitmap.createBitmap(
                    width,
                    height,
                    Bitmap.Config.ARGB_8888,
                )
                // ARGB_8888 holds four bytes per pixel, so the RGBA buffer must cover
                // width*height*4 bytes.
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes))
                val imageBitmap = bitmap.asImageBitmap()
                main.post {
                    // Checked again because cancel may arrive after this delivery was posted.
                    if (!cancelled) onImage(
                        name ?: "none",
                        imageBitmap,
                    )
                }
            }
        }
    }

    private fun decode(copy: Engine): List<DecodedFrame> {
        val set = MediaSet(copy, resolver)
        // Media missing from the set, or media that fails to decode, is dropped, so a preview may
        // render with fewer frames.
        return copy.frameRequests(seconds).mapNotNull { request ->
            val input = set[request.mediaId] ?: return@mapNotNull null

            runCatching {
                if (input.isImage) input.decodeImage(maxOf(width, height)).toDecodedFrame(
                    request.mediaId,
                ).copy(sourceSeconds = request.sourceSeconds)
                else FrameReader(
                    input,
                    width,
                    height,
                ).use {
                    it.frame(
                        request.sourceSeconds,
                        request.mediaId,
                    )
                }
            }.getOrNull()
        }
    }
}
