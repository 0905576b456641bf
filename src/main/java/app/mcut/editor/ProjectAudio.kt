package app.mcut.editor

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import uniffi.mcut_ffi.NewMedia
import java.io.File
import java.io.FileOutputStream

/** An audio clip stored in the project's `media/` folder. */
data class ProjectAudio(val file: File, val length: Double) {
    val title: String get() = file.nameWithoutExtension

    /** The clip as new media for the engine, addressed relative to the project. */
    val media: NewMedia
        get() = NewMedia("audio", "file", "$FOLDER/${file.name}", length, 0u, 0u, true)

    companion object {
        // Folder inside the project that holds imported media.
        private const val FOLDER = "media"

        fun folder(project: File): File = File(project, FOLDER)

        /** Every audio file in the project, in name order. */
        fun list(project: File): List<ProjectAudio> =
            folder(project).listFiles().orEmpty()
                .filter { it.isFile && isAudio(it.name) }
                .sortedBy { it.name }
                .mapNotNull(::probe)

        /** Copy a picked file in, numbering the name on a clash, otherwise keeping the original file name. */
        fun copy(context: Context, uri: Uri, project: File): ProjectAudio? {
            // The provider's display name may carry path segments, so only the part after the last
            // '/' is kept and the copy lands directly in media/.
            val name = context.contentResolver
                .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0)?.substringAfterLast('/') else null }
                ?: uri.lastPathSegment?.substringAfterLast('/')
                ?: return null

            val dir = folder(project).apply { mkdirs() }
            val stem = name.substringBeforeLast('.')
            val ext = name.substringAfterLast('.', "")
            var target = File(dir, name)
            var n = 2
            // On a clash the number goes before the extension, e.g. "song.mp3" then "song 2.mp3",
            // "song 3.mp3"; a name without a dot is numbered at the end.
            while (target.exists()) {
                target = File(dir, if (ext.isEmpty()) "$stem $n" else "$stem $n.$ext")
                n++
            }
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { src -> FileOutputStream(target).use { src.copyTo(it) } }
            // Files that turn out not to hold audio are removed again.
            return probe(target) ?: run { target.delete(); null }
        }

        // Returns null instead of throwing for unreadable files, files without audio, or a missing
        // duration; the duration is in milliseconds, so 2500 becomes a length of 2.5.
        private fun probe(file: File): ProjectAudio? = try {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(file.path)
                if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != "yes")
                    null
                else mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull()
                    ?.let { ProjectAudio(file, it / 1000.0) }
            } finally {
                // Runs whether or not probing succeeded, so the retriever is never left open.
                mmr.release()
            }
        } catch (_: Throwable) {
            null
        }

        private fun isAudio(name: String): Boolean {
            val ext = name.substringAfterLast('.', "").lowercase()
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                ?.startsWith("audio/") == true
        }
    }
}
