package app.mcut

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import uniffi.mcut_ffi.CoreException
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.NewMedia
import uniffi.mcut_ffi.formatDate
import uniffi.mcut_ffi.formatTimecode
import uniffi.mcut_ffi.projectInfo

/**
 * Stores each project in its own folder under the app's files: the project
 * itself (`project.json`), its undo history (`history.json`), its sync record
 * (`sync.json`) and a cover (`cover.jpg`). The JSON files are written whole,
 * via a rename.
 *
 * Posted disk work runs on one background executor, one job at a time.
 */
class ProjectStore private constructor(context: Context) {
    private val root = File(context.filesDir, "projects")
    /**
     * With one thread, posted saves never overlap and run in the order they were posted.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "mcut-projects")
    }
    /**
     * Coroutines on this dispatcher share the storage thread, so they are serialized with posted
     * jobs.
     */
    val dispatcher: ExecutorCoroutineDispatcher = executor.asCoroutineDispatcher()

    private val changes = MutableStateFlow(0)
    /** Ticks after every posted storage job and every `changed()` call. */
    val version: StateFlow<Int> = changes

    /** The last list `drafts()` answered. */
    @Volatile
    var lastDrafts: List<Draft>? = null
        private set

    fun folder(id: String): File = File(root, id)

    private fun projectFile(id: String): File = File(folder(id), PROJECT)
    private fun coverFile(id: String): File = File(folder(id), COVER)
    private fun historyFile(id: String): File = File(folder(id), HISTORY)
    private fun syncFile(id: String): File = File(folder(id), SYNC)

    /** Runs work on the storage executor and announces the change when it is done. */
    fun post(work: () -> Unit) {
        executor.execute {
            try {
                work()
            } catch (e: Exception) {
                // Failures are logged; the change is still announced.
                Log.w("mcut", "project storage failed", e)
            }
            changes.update { it + 1 }
        }
    }

    fun changed() {
        changes.update { it + 1 }
    }

    /** The stored projects, newest first; unreadable ones are skipped. */
    fun drafts(locale: String): List<Draft> = root.listFiles()
        ?.filter { it.isDirectory }
        ?.mapNotNull { dir ->
            val file = File(dir, PROJECT)
            try {
                val json = file.readText()
                val info = projectInfo(json)
                val modified = file.lastModified()
                val id = dir.name
                val sync = syncRecord(id)
                // A project with finished sync work counts no template slots.
                val slots = if (sync?.finished == null) {
                    // A project the engine can't parse still appears in the list, with 0 slots.
                    runCatching { Engine.fromJson(json).use { it.templateSlots().size } }
                        .getOrDefault(0)
                } else 0
                Draft(
                    id,
                    info,
                    modified,
                    File(dir, COVER).takeIf { it.isFile },
                    formatTimecode(info.durationSeconds, locale),
                    formatDate(
                        modified / 1000,
                        TimeZone.getDefault().getOffset(modified) / 1000,
                        locale,
                    ),
                    sync,
                    slots,
                )
            } catch (e: Exception) {
                // A damaged project folder is left out of the list but stays on disk.
                Log.w("mcut", "skipping unreadable project ${dir.name}: $e")
                null
            }
        }
        ?.sortedByDescending { it.savedAtMillis }
        .orEmpty()
        .also { lastDrafts = it }

    /** The project's JSON as stored. */
    fun load(id: String): String = projectFile(id).readText()

    /** The project's undo history, or none when it has none on disk. */
    fun loadHistory(id: String): String? = historyFile(id).takeIf { it.isFile }?.readText()

    /**
     * Opens a project with its undo history: a history that fails to load is
     * deleted and the project opens without it.
     */
    @Throws(CoreException::class)
    fun open(id: String): Engine {
        val json = load(id)
        val history = loadHistory(id)
        if (history != null) {
            try {
                return Engine.fromJsonWithHistory(json, history)
            } catch (e: Exception) {
                // A damaged history must not cost the project: drop it.
                Log.w("mcut", "dropping the history of $id: $e")
                // Deleting the history keeps the next open from failing on it again. If fromJson
                // then throws, the project remains on disk without history.
                historyFile(id).delete()
            }
        }
        // Throws CoreException when the project JSON itself can't be read.
        return Engine.fromJson(json)
    }

    /**
     * Writes one project (and its history, when given) as given. Each file
     * lands whole, via a rename.
     */
    fun save(id: String, json: String, history: String? = null) {
        val dir = folder(id)
        dir.mkdirs()
        // The history is written before the project, so project.json is always the last file
        // touched and its modification time, which drafts() and modified() read as the save time,
        // covers both.
        if (history != null) writeWhole(File(dir, HISTORY), history)
        writeWhole(File(dir, PROJECT), json)
    }

    /** A file lands whole or not at all. */
    private fun writeWhole(file: File, text: String) {
        // The temporary file sits in the project folder itself, so the rename never crosses file
        // systems. A leftover "<name>.tmp" is overwritten by the next write.
        val tmp = File(file.parentFile, "${file.name}.tmp")
        tmp.writeText(text)
        // A failed rename throws IllegalStateException and leaves the earlier file in place.
        check(tmp.renameTo(file)) { "can't write ${file.path}" }
    }

    /** The ids of every stored project. */
    fun ids(): List<String> = root.listFiles()
        ?.filter { File(it, PROJECT).isFile }
        ?.map { it.name }
        .orEmpty()

    fun exists(id: String): Boolean = projectFile(id).isFile

    /** When a stored project was last written, in milliseconds. */
    fun modified(id: String): Long? =
        projectFile(id).takeIf { it.isFile }?.lastModified()

    /** The sync record of a project, or null when there is none or it can't be read. */
    fun syncRecord(id: String): SyncRecord? =
        runCatching { SyncRecord.fromJson(syncFile(id).readText()) }.getOrNull()

    /** Writes one sync record verbatim; no-op for a project gone from disk. */
    fun saveSyncRecord(id: String, record: SyncRecord) {
        // Without this check, writing into a folder that is gone would throw instead of doing
        // nothing.
        if (!folder(id).isDirectory) return
        writeWhole(syncFile(id), record.toJson())
    }

    /** Stores a project and its history received from the server. */
    fun saveFromServer(id: String, json: String, history: String) {
        save(id, json, history)
    }

    /** Saves a new history only when the project folder is still there. */
    fun saveHistory(id: String, history: String) {
        // Without this check, a late history save for a deleted project would throw.
        if (folder(id).isDirectory) writeWhole(historyFile(id), history)
    }

    /** Drops the project's undo history. */
    fun dropHistory(id: String) {
        historyFile(id).delete()
    }

    /** Drops the project's sync record. */
    fun dropSync(id: String) {
        syncFile(id).delete()
    }

    /** Creates a project from fresh media and stores it; returns its id. */
    fun create(name: String, aspect: String, items: List<NewMedia>): String {
        // The engine is closed on every path, including when addMedia or save throws.
        val engine = Engine(name, aspect)
        try {
            if (items.isNotEmpty()) engine.addMedia(items)
            // The id is chosen only after the media are added, so a failed addMedia leaves no
            // folder behind.
            val id = UUID.randomUUID().toString()
            save(id, engine.projectJson())
            return id
        } finally {
            engine.close()
        }
    }

    /**
     * Copies a project under a new id, without its sync record, and renames
     * the copy with copyName. A copy that fails to open or save is deleted
     * again. Returns the id of the copy.
     */
    fun duplicate(id: String, copyName: (String) -> String): String {
        val copyId = UUID.randomUUID().toString()
        // copyRecursively also copies the sync record and cover. It throws when the target folder
        // already exists.
        folder(id).copyRecursively(folder(copyId))
        // The copy is a new project and must not inherit the original's sync state.
        dropSync(copyId)
        try {
            // open() may delete the copy's history if it is damaged. The original's history is
            // never touched.
            open(copyId).use { engine ->
                engine.rename(copyName(engine.info().name))
                save(copyId, engine.projectJson(), engine.historyJson())
            }
        } catch (e: Exception) {
            delete(copyId)
            throw e
        }
        return copyId
    }

    /**
     * Fills a copy of the template with the given media; the template itself
     * stays unchanged. A copy that fails to fill is deleted again. Returns the
     * id of the new project.
     */
    fun fillTemplate(id: String, items: List<NewMedia>, copyName: (String) -> String): String {
        // duplicate() already removes its own copy when it fails, so this handler only covers the
        // fill step.
        val copyId = duplicate(id, copyName)
        try {
            open(copyId).use { engine ->
                engine.fillTemplate(items)
                save(copyId, engine.projectJson(), engine.historyJson())
            }
        } catch (e: Exception) {
            delete(copyId)
            throw e
        }
        return copyId
    }

    /** How many slots the stored template asks to be filled. */
    @Throws(CoreException::class)
    fun templateSlots(id: String): Int =
        Engine.fromJson(load(id)).use { it.templateSlots().size }

    /**
     * Renames a project, keeping its undo history; blank names are ignored.
     */
    fun rename(id: String, name: String) {
        val clean = name.trim()
        // Names that are blank after trimming leave the project untouched, and nothing is written.
        if (clean.isEmpty()) return
        open(id).use { engine ->
            engine.rename(clean)
            save(id, engine.projectJson(), engine.historyJson())
        }
    }

    /**
     * Removes a project's folder, cover included, leaving the other ids
     * untouched.
     */
    fun delete(id: String) {
        folder(id).deleteRecursively()
    }

    fun hasCover(id: String): Boolean = coverFile(id).isFile

    /**
     * Stores the cover as a JPEG, or removes the cover when there is none
     * to store.
     */
    fun writeCover(id: String, cover: Bitmap?) {
        val file = coverFile(id)
        if (cover == null) {
            file.delete()
            return
        }
        // The cover is written beside the final file first, so a reader never sees a half-written
        // JPEG.
        val tmp = File(folder(id), "cover.jpg.tmp")
        FileOutputStream(tmp).use { cover.compress(Bitmap.CompressFormat.JPEG, COVER_QUALITY, it) }
        tmp.renameTo(file)
    }

    companion object {
        private const val PROJECT = "project.json"
        private const val COVER = "cover.jpg"
        private const val HISTORY = "history.json"
        private const val SYNC = "sync.json"
        private const val COVER_QUALITY = 85

        @Volatile
        private var instance: ProjectStore? = null

        fun get(context: Context): ProjectStore = instance ?: synchronized(this) {
            // The application context is kept, so a store created from an activity outlives it
            // without holding it.
            instance ?: ProjectStore(context.applicationContext).also { instance = it }
        }
    }
}
