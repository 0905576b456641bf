package app.mcut

import android.content.Context
import android.media.MediaMetadataRetriever
import app.mcut.editor.Exporter
import app.mcut.editor.MediaResolver
import app.mcut.editor.MediaSet
import java.io.File
import java.io.IOException
import uniffi.mcut_ffi.CheckClip
import uniffi.mcut_ffi.Engine

/**
 * The on-device video check: copy the bundled test clips, probe them, let the engine
 * build the checked assembly (`Engine.videoCheck`) and export it through [Exporter]
 * as `mcut-video-check-<timestamp>.mp4`.
 */
object VideoCheck {

    /** The bundled test clips the check is built from. */
    private val testVideos = listOf("check-a.mp4", "check-b.mp4")

    /**
     * Build and export the checked assembly for [title]. Returns the [Exporter] result.
     * Throws [MissingTestMedia] when the test video assets are absent from the bundle.
     */
    fun run(
        context: Context,
        title: String,
        progress: (Double) -> Unit,
    ): Exporter.Result {
        val list = copyTestVideos(context)
        val clips = list
            .map { probe(it) }

        // The engine builds the check timeline from the probed clips; the copied files
        // are then handed to the export keyed by their file names.
        val engine = Engine.videoCheck(clips, title)
        // The keys must equal each CheckClip's path, which probe sets to file.name, so the
        // resolver finds every clip the engine refers to.
        val files = list
            .associateBy { it.name }
        return export(context, engine, files, progress)
    }

    /** The copied test videos, keyed by their file names. */
    fun testFiles(context: Context): Map<String, File> =
        copyTestVideos(context).associateBy { it.name }

    /** The [MediaSet] that resolves these files at their names. */
    fun media(
        context: Context,
        engine: Engine,
        files: Map<String, File>,
    ): MediaSet = MediaSet(engine, MediaResolver(context, files = files))

    /**
     * Export an already-built [engine] with [files] as its media, reporting progress
     * through [progress]. Throws [MissingMedia] when a media reference can't be
     * resolved. The engine is closed afterwards either way.
     */
    @Throws(MissingMedia::class, Exporter.Cancelled::class, IOException::class, InterruptedException::class)
    fun export(
        context: Context,
        engine: Engine,
        files: Map<String, File>,
        progress: (Double) -> Unit,
    ): Exporter.Result {
        try {
            val media = media(context, engine, files)
            // Only the first unresolved reference is reported, and it is checked before export
            // starts, so no output file is written for an incomplete set.
            media.missing().firstOrNull()?.let { throw MissingMedia(it.reference) }
            return Exporter.export(
                context,
                engine,
                media,
                File(context.cacheDir, "mcut-video-check.mp4"),
                "mcut-video-check-${System.currentTimeMillis()}.mp4",
                progress,
            )
        } finally {
            // The engine is closed on success, on a thrown MissingMedia and on cancellation alike,
            // so the caller must not use it after this call.
            engine.close()
        }
    }

    /**
     * Copy the test videos out of the bundled `testmedia` assets to the app cache,
     * under their original names. If any of them is absent this throws
     * [MissingTestMedia] rather than exporting a video without its clips. A file that
     * is *present* but unreadable throws its own IOException instead, so it does not
     * read as "no test media".
     */
    fun copyTestVideos(context: Context): List<File> {
        // A failing or null asset listing counts as an empty set, so it ends in MissingTestMedia
        // rather than an IOException.
        val present = runCatching { context.assets.list("testmedia")?.toSet() }
            .getOrNull().orEmpty()
        if (!present.containsAll(testVideos)) throw MissingTestMedia()
        // Each run overwrites any cached copy of the same name.
        return testVideos.map { name ->
            File(context.cacheDir, name).also { out ->
                context.assets.open("testmedia/$name").use { input ->
                    out.outputStream().use { input.copyTo(it) }
                }
            }
        }
    }

    /** Read a clip's duration, size, and whether it has audio, as a [CheckClip]. */
    fun probe(file: File): CheckClip {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.path)
            // A missing or non-numeric metadata value reads as 0 rather than failing the probe.
            // Duration comes back in milliseconds, so 2500 becomes 2.5 seconds.
            fun num(key: Int): Long = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
            return CheckClip(
                fileName = file.name,
                durationSeconds = num(MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000.0,
                width = num(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt().toUInt(),
                height = num(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt().toUInt(),
                hasAudio = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO,
                ) == "yes",
            )
        } finally {
            // Released even when setDataSource throws on an unreadable file.
            retriever.release()
        }
    }

    /** One or more test videos are missing from the bundled test-media assets. */
    class MissingTestMedia : Exception()

    /** A media reference the engine needs couldn't be resolved; [name] is that reference. */
    class MissingMedia(val name: String) : Exception(name)
}
