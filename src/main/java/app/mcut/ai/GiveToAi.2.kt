package app.mcut.ai

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.mcut.account.Account
import app.mcut.account.isSignedOut
import app.mcut.account.sentenceKey
import app.mcut.editor.Exporter
import app.mcut.editor.MediaResolver
import app.mcut.editor.MediaSet
import app.mcut.picker.Gallery
import app.mcut.picker.GalleryItem
import java.io.File
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.Failure
import uniffi.mcut_ffi.Service
import uniffi.mcut_ffi.failureKey
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.nearestAspect

/**
 * Copies the picked media to the server for the AI, one at a time, reporting one bar for all of it.
 */
class GiveToAi(private val context: Context) {

    private companion object {
        /** The shortest side a photo is brought to before it goes. */
        const val PHOTO_SHORT_SIDE = 1080

        const val JPEG_QUALITY = 85

        /** The resolution a video is re-encoded at before it goes. */
        const val PLAN_RESOLUTION = "480p"
        val PLAN_FPS = 30u

        /** The share of a file's bar that making the copy fills; the upload fills the rest. */
        const val MAKING = 0.8

        /** The server's refusal of a missing token. */
        val HTTP_UNAUTHORIZED: UShort = 401u
    }

    /** How many items are going. */
    var count by mutableLongStateOf(0L)
        private set

    /** What has gone, so the bar can speak in bytes. */
    var bytes by mutableLongStateOf(0L)
        private set

    /** The bar, over everything. */
    var progress by mutableDoubleStateOf(0.0)
        private set

    var done by mutableStateOf(false)
        private set

    /** How many items failed, even when others went. */
    var failedCount by mutableIntStateOf(0)
        private set

    /** Why the last item failed, as a loc key, when any item failed. */
    var reason by mutableStateOf(null as String?)
        private set

    /** The media name each copy went up under. */
    val names: MutableList<String> = ArrayList()

    var cancelled by mutableStateOf(false)
        private set

    private val main = Handler(Looper.getMainLooper())

    /** What has gone, in megabytes, for the line. */
    val megabytes: String
        get() = formatDecimal(bytes.toDouble() / 1_000_000, 1u, Locale.getDefault().toLanguageTag())

    fun cancel() {
        // Only a flag: run checks it before each item and when a call throws.
        cancelled = true
    }

    /** Gives the items, one at a time, and keeps the name each went up under. */
    suspend fun run(items: List<GalleryItem>) {
        // Set before the account check, so the line shows the total even when nothing can go.
        count = items.size.toLong()
        val api = Account.api
        if (api == null) {
            // There is no account to give to, so every item counts as failed.
            failedCount = items.size
            reason = failureKey(Failure.Http(HTTP_UNAUTHORIZED, Service.MCUT))
            done = true
            return
        }
        val cacheDir = File(context.cacheDir, "ai-copies").apply { mkdirs() }
        // One bar for the whole request: each file has a share of it.
        val share = 1.0 / items.size.coerceAtLeast(1)
        // Off the try block, so the cleanup below can reach the current copy.
        var out: File? = null
        try {
            for ((index, item) in items.withIndex()) {
                if (cancelled) break
                // Cleared first, so the cleanup below only ever reaches the current item's copy,
                // not the one already given and deleted.
                out = null
                val localId = item.uri.toString()
                // This file's corner of the bar, where it starts.
                val start = index * share
                try {
                    val name = withContext(Dispatchers.IO) { name(item) }
                    val file = File(cacheDir, name).also { out = it }
                    withContext(Dispatchers.Default) {
                        // Two items with the same display name map to the same file, and a copy
                        // left by an earlier run may still be there, so the file is cleared before
                        // it is written.
                        file.delete()
                        // A video is re-encoded small, a photo is re-drawn as a small JPEG.
                        if (item.isVideo) {
                            // The export reports from its own thread, so each update is posted to
                            // the main thread rather than written here.
                            videoCopy(item, file) { done -> post { progress = start + share * done * MAKING } }
                        } else {
                            photoCopy(item, file)
                        }
                    }
                    val size = file.length()
                    // The copy is made: its share of the bar is filled.
                    bytes += size
                    progress = start + share * MAKING
                    val uploaded = withContext(Dispatchers.IO) {
                        api.putMedia(name, localId, file) { sent ->
                            // Reported on the main thread, like the video's progress.
                            post {
                                // With two items, share is 0.5, so the second starts at 0.5,
                                // reaches 0.9 once its copy is made, and 0.95 when half its bytes
                                // are sent; maxOf keeps an empty copy from dividing by zero.
                                progress = start + share * (sent * (1 - MAKING) / maxOf(1L, size) + MAKING)
                            }
                        }
                    }
                    // The name it went up under.
                    names += uploaded
                    progress = start + share
                    Log.i("mcut", "gave $uploaded to the AI ($size bytes)")
                    file.delete()
                } catch (e: Exception) {
                    // The coroutine's own cancellation goes on up; the finally below clears the copy.
                    if (e is CancellationException) throw e
                    // A cancellation can land in the middle of a call, and that is not a failure.
                    if (cancelled) {
                        // A cancelled item is neither counted as failed nor given a reason.
                        out?.delete()
                        break
                    }
                    Log.w("mcut", "copy for the AI failed", e)
                    reason = e.sentenceKey()
                    // Signed out mid-request: the rest would fail the same way, so stop at one answer.
                    if (e.isSignedOut()) {
                        Account.tokenRejected()
                        // This item and every one not yet tried count as failed, e.g. a failure at
                        // index 2 of 5 adds 3.
                        failedCount += items.size - index
                        out?.delete()
                        break
                    }
                    failedCount += 1
                    out?.delete()
                }
            }
            // Reached after a cancel or failures too, so done is set whenever the loop ends
            // without throwing.
            progress = 1.0
            done = true
        } finally {
            // A copy that dies on its way must not be left behind.
            out?.delete()
        }
    }

    /** Runs the update on the main thread. */
    private fun post(update: () -> Unit) {
        main.post(update)
    }

    /**
     * The name a copy goes under: the original's name without its suffix, in ASCII letters, digits,
     * '-' and '_', with the copy's suffix.
     */
    private fun name(item: GalleryItem): String {
        // Anything outside the allowed ASCII becomes '-', so "été 1.jpg" gives "-t--1"; a name
        // that is only a suffix comes out empty and falls back to "media".
        val base = Gallery.displayName(context, item.uri)
            ?.substringBeforeLast('.')
            ?.map { if (it < '\u0080' && (it.isLetterOrDigit() || it == '-' || it == '_')) it else '-' }
            ?.joinToString("")
            ?.ifEmpty { null }
        return (base ?: "media") + if (item.isVideo) ".mp4" else ".jpg"
    }

    /**
     * The video re-encoded at [PLAN_RESOLUTION], in the aspect nearest to the source's.
     */
    private fun videoCopy(
        item: GalleryItem,
        file: File,
        progress: (Double) -> Unit,
    ) {
        val source = Gallery.probe(context, item)
        val project = Engine(
            "copy",
            nearestAspect(source.width, source.height),
        )
        project.use {
            it.addMedia(listOf(source))
            Exporter.export(
                context,
                project,
                MediaSet(project, MediaResolver(context)),
                file,
                null,
                progress,
                { cancelled },
                project.exportPlan(PLAN_RESOLUTION, PLAN_FPS),
            )
        }
    }

    /**
     * The photo as a JPEG, at most [PHOTO_SHORT_SIDE] on the short side.
     */
    private fun photoCopy(item: GalleryItem, file: File) {
        val source = ImageDecoder.createSource(context.contentResolver, item.uri)
        val bitmap = ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
            // Decodes into software memory.
            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            // The resize is part of the decode, so the full picture is never held.
            val side = min(info.size.width, info.size.height)
            // A 4000×3000 photo has a short side of 3000, so the scale is 0.36 and it decodes at
            // 1440×1080; a photo already at or under 1080 keeps its size.
            val scale = min(1.0, PHOTO_SHORT_SIDE.toDouble() / side.coerceAtLeast(1))
            if (scale < 1.0) {
                decoder.setTargetSize(
                    (info.size.width * scale).roundToInt().coerceAtLeast(1),
                    (info.size.height * scale).roundToInt().coerceAtLeast(1),
                )
            }
        }
        file.outputStream().use { out ->
            // False is a failed sink.
            check(bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) { "can't write the photo" }
        }
        bitmap.recycle()
    }
}
