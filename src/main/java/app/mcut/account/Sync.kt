package app.mcut.account

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.mcut.ProjectStore
import app.mcut.R
import app.mcut.SyncRecord
import app.mcut.ai.AiRequests
import app.mcut.picker.Gallery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import kotlin.jvm.internal.Ref

import uniffi.mcut_ffi.projectInfo

// Keeps this device's projects and the account's copies of them in agreement.
object Sync {

    /** Set when a push met another device's newer revision and both copies were kept. */
    var conflict by mutableStateOf(false)
    /** The name of the copy holding this device's work after a conflict. */
    var conflictCopy: String? by mutableStateOf(null)
        private set

    /** The project this device is editing, and where to tell the editor about another device's work. */
    private var openProject: String? = null
    private var openConflict: ((String, Long) -> Unit)? = null
    /** Projects another device changed while this one had them open; synced when they are closed. */
    private val deferred = HashSet<String>()

    /** Projects whose cover waits for gallery access. */
    internal val coversWaiting = HashSet<String>()
    /** Projects a missing cover has already been tried for. */
    internal val coversTried = HashSet<String>()

    internal lateinit var context: Context
    internal lateinit var store: ProjectStore
    private lateinit var prefs: SharedPreferences
    internal val scope = MainScope()

    /** Set while a sync is running, so a change cannot start a second one over the first. */
    internal val mutex = Mutex()

    /** Revisions and deletions are remembered separately for each server, so signing into a
     *  different one starts again from the beginning instead of trusting the previous one's state. */
    private val sinceKey get() = "since.${Account.server ?: ""}"
    private val deletesKey get() = "deletes.${Account.server ?: ""}"
    /** Projects this device deleted but the account may still hold a revision of. */
    private val deletes get() = prefs.getStringSet(deletesKey, null) ?: emptySet()

    /** Pushes a project a little after its last save, so one exchange covers a run of edits. */
    internal val pending = HashMap<String, Job>()

    /** Whether syncing is wanted now; the poll loop only runs while it is. */
    var active = false
        set(active) {
            field = active
            if (active) {
                startLoop()
                // A trip starts at once instead of waiting for the first poll.
                scope.launch { refresh() }
                return
            }
            stopLoop()
        }
    /** Polls the server while active and signed in. */
    private var loop: Job? = null

    /** Hides the conflict notice. */
    fun dismissConflict() { conflict = false; conflictCopy = null }

    /** Sets up the store and preferences; later calls are ignored. */
    fun init(context: Context, store: ProjectStore) {
        // store being set marks that init has already run.
        if (this::store.isInitialized) return
        // The application context is kept so this object does not hold on to an activity.
        this.context = context.applicationContext
        this.store = store
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    fun signedIn() {
        startLoop()
    }

    /** Stops syncing and forgets what was remembered about this server. */
    fun signedOut() {
        stopLoop()
        // Waiting pushes are cancelled so nothing is sent after signing out.
        for (job in pending.values) job.cancel()
        pending.clear()
        // Only the keys for the server currently named by Account.server are removed.
        prefs.edit().remove(sinceKey).remove(deletesKey).apply()
        AiRequests.clear()
    }

    /** Sends the waiting pushes and deletions now instead of after their delay. */
    suspend fun flush() {
        val api = Account.api ?: return
        // The ids are copied first so the pushes of the cancelled jobs are still made here.
        val ids = pending.keys.toList()
        for (job in pending.values) job.cancel()
        pending.clear()
        runCatching {
            mutex.withLock {
                sendDeletes(api)
                for (id in ids) push(api, id)
            }
        }.onFailure { failed(it) }
    }

    /** The project this device is editing, so pulling one cannot change it underneath the editor. */
    fun opened(id: String, onConflict: (String, Long) -> Unit) {
        openProject = id
        openConflict = onConflict
    }

    /** The editing session has gone.  Anything another device changed while it was open is fetched now. */
    fun closed(id: String) {
        if (openProject != id) return
        openProject = null
        openConflict = null
        // A refresh is only asked for when another device changed the project while it was open.
        if (deferred.remove(id)) refreshSoon()
    }

    /**
     * Schedules a push of a project that has just been saved.
     *
     * The push goes out a little later, so one exchange with the server covers a run of edits.
     * While one is waiting, further saves ride on it.
     */
    fun saved(id: String) {
        if (Account.api == null) return
        val job = pending[id]
        // The waiting job removes itself from pending before pushing, so a save made during the
        // push itself schedules a fresh one.
        if (job != null && job.isActive) return // a push is already waiting; this edit will ride on it
        pending[id] = scope.launch {
            delay(PUSH_DELAY_MS)
            // Removed before the push starts, so a save that arrives while the request is in
            // flight is not swallowed by this job.
            pending.remove(id)
            val api = Account.api ?: return@launch
            try {
                mutex.withLock { push(api, id) }
            } catch (error: Exception) {
                failed(error)
            }
        }
    }

    /** Goes around now, instead of waiting for the next poll. */
    fun refreshSoon() {
        scope.launch { refresh() }
    }

    /**
     * Remembers a project deleted here so the server's copy is removed too.  One that never
     * reached the server has nothing to remove.
     */
    fun deleted(id: String, record: SyncRecord?) {
        val api = Account.api ?: return
        // Revision 0 marks a project that never reached the server.
        if (record == null || record.revision == 0L) return
        saveDeletes(deletes + id)
        scope.launch {
            try {
                mutex.withLock { sendDeletes(api) }
            } catch (error: Exception) {
                failed(error)
            }
        }
    }

    private fun saveDeletes(ids: Set<String>) = prefs.edit().putStringSet(deletesKey, ids).apply()

    /** Removes projects deleted here from the server. */
    internal suspend fun sendDeletes(api: ServerApi) {
        for (id in deletes) {
            try {
                withContext(Dispatchers.IO) { api.deleteProject(id) }
            } catch (error: ServerApi.Refused) {
                // Any other refusal ends the loop and propagates to the caller, with the remaining
                // ids still stored.
                if (error.status != 404) throw error // already gone counts as gone
            }
            // Each id leaves the stored set only once the server has answered, so an error partway
            // through leaves the rest queued for the next trip.
            saveDeletes(deletes - id)
            Log.i("mcut.sync", "deleted $id on the server")
        }
    }

    /** Marks what the server last said about this project as seen. */
    fun markSeen(id: String) = store.post {
        val record = store.syncRecord(id) ?: return@post
        // Written only when it changes, to avoid a needless save.
        if (!record.seen) store.saveSyncRecord(id, record.copy(seen = true))
    }

    /** Records that this device now holds the given server revision of a project, as it is now. */
    fun acceptServer(id: String, revision: Long) {
        val record = store.syncRecord(id) ?: SyncRecord()
        // As in pull, the time recorded is the current one, so the project as it now stands is not
        // dirty.
        store.saveSyncRecord(id, record.copy(revision, store.modified(id)))
    }

    private fun startLoop() {
        // Guards against a second poll loop running beside the first.
        if (loop?.isActive == true) return
        // The loop starts only when syncing is wanted and an account is signed in; otherwise loop
        // stays as it was.
        if (active && Account.api != null) loop = scope.launch {
            var tick = 0
            while (true) {
                refresh()
                // Open media requests are asked for on the first pass and every REQUESTS_EVERY-th after it.
                if (tick++ % REQUESTS_EVERY == 0) AiRequests.poll()
                delay(POLL_MS)
            }
        }
    }

    private fun stopLoop() { loop?.cancel(); loop = null }

    /** Exchanges changes with the account's store; a no-op until an account is signed in. */
    suspend fun refresh() {
        drawWaitingCovers()
        drawMissingCovers()
        val api = Account.api ?: return
        // Returning here instead of waiting on the lock means a refresh asked for during a trip
        // does nothing further; the trip already running covers it.
        if (mutex.isLocked) return // another trip is already on its way; its results cover this one too
        try {
            mutex.withLock {
                sendDeletes(api)
                // Local changes go up first.
                val dirty = withContext(store.dispatcher) {
                    store.ids().filter { (store.syncRecord(it) ?: SyncRecord()).isDirty(store.modified(it)) }
                }
                for (id in dirty) {
                    try {
                        push(api, id)
                    } catch (error: ServerApi.Refused) {
                        if (error.status == 401) throw error // a rejected token ends the whole trip
                        Log.w("mcut.sync", "the server refused $id: $error")
                    }
                }
                // With nothing stored the count starts at 0, so the first trip to a server asks
                // for every change.
                val since = prefs.getLong(sinceKey, 0)
                val changes = withContext(Dispatchers.IO) { api.changes(since) }
                var complete = true
                // Projects are taken newest revision first; any pull that returns false leaves
                // complete false, and the saved point then stays where it was.
                for (project in changes.projects.sortedByDescending { it.revision }) {
                    if (!pull(api, project)) complete = false
                }
                for (id in changes.deleted) {
                    if (!removed(id)) complete = false
                }
                AiRequests.changed(changes.mediaRequests)
                // Only move past what has been safely added here, so an interrupted pull is retried next time.
                if (complete) prefs.edit().putLong(sinceKey, changes.now).apply()
            }
        } catch (error: Exception) {
            failed(error)
        }
    }

    /** Sends one project if it has changed since it last reached the server. */
    internal suspend fun push(api: ServerApi, id: String) {
        // Read on the store's own thread.
        val (body, modified, record) = withContext(store.dispatcher) {
            // No recipe means the project is gone here; nothing is pushed.
            val body = runCatching { store.load(id) }.getOrNull() ?: return@withContext null
            Triple(body, store.modified(id), store.syncRecord(id) ?: SyncRecord())
        } ?: return
        // Not dirty means nothing is sent, so flushing or pulling an unchanged project costs no
        // request.
        if (!record.isDirty(modified)) return
        when (val saved = withContext(Dispatchers.IO) { api.putProject(id, record.revision, body) }) {
            is ServerApi.Saved.Accepted -> {
                // Remember the revision the server gave it.
                withContext(store.dispatcher) { store.saveSyncRecord(id, record.copy(saved.revision, modified)) }
            }
            is ServerApi.Saved.Conflict -> keepBoth(id, saved, body)
        }
    }

    /**
     * Takes one project from the account if it has changed there since last seen, or sends this
     * device's own changes when this device has changed it too.
     *
     * Returns whether that revision is now safely here, so the pass that asked knows not to move on
     * past it when it didn't.
     */
    private suspend fun pull(api: ServerApi, entry: ServerApi.Project): Boolean {
        val id = entry.id
        // Returning false holds the saved point back while a deletion is still queued, so this
        // project's changes keep being fetched until the deletion is sent.
        if (id in deletes) return false // deleted here; the server cleans up on its own
        val (exists, record, modified) = withContext(store.dispatcher) {
            Triple(id in store.ids(), store.syncRecord(id) ?: SyncRecord(), store.modified(id))
        }
        if (exists && entry.revision <= record.revision) {
            note(id, entry) // already here: nothing to download, but what it says about itself may have moved
            return true
        }

        // A project open for editing is never rewritten under the editor's hand;
        // it syncs when the editor closes it.
        if (id == openProject) {
            deferred.add(id)
            // Returning false keeps the saved point from moving past this revision; closing the
            // project calls refreshSoon, which fetches it again.
            return false
        }
        // The local revision is behind the account's here, so this push meets a conflict and
        // keepBoth runs.
        if (exists && record.isDirty(modified)) {
            // Changed here as well: pushing it meets the newer revision and keeps both.
            push(api, id)
            return true
        }

        try {
            val body = withContext(Dispatchers.IO) { api.projectWithHistory(id) }
            // pullEntry reads modified after the write, so the project just taken does not count
            // as a local change on the next pass.
            withContext(store.dispatcher) { pullEntry(body, id, record, entry) }
            Log.i("mcut.sync", "took $id revision ${entry.revision}")
            store.changed()
            writeCover(id)
            return true
        } catch (error: Exception) {
            failed(error)
            return false
        }
    }

    /**
     * Takes in a deletion made on another device.  A project changed here since its last sync is
     * kept as this device's own, to be sent as new; one open in the editor waits until it closes.
     *
     * Returns whether the deletion is handled, as [pull] does.
     */
    private suspend fun removed(id: String): Boolean {
        val (record, modified) = withContext(store.dispatcher) { store.syncRecord(id) to store.modified(id) }
        if (record == null) return true // never synced here, or already gone
        if (id == openProject) {
            deferred.add(id)
            return false
        }
        withContext(store.dispatcher) {
            if (record.isDirty(modified)) store.dropSync(id) else store.delete(id)
        }
        Log.i("mcut.sync", "deleted on another device: $id")
        store.changed()
        return true
    }

    /**
     * Notes what the account says about a project without fetching it: that it finished, and who
     * made it last.
     */
    private suspend fun note(id: String, entry: ServerApi.Project) {
        val changed = withContext(store.dispatcher) {
            val record = store.syncRecord(id) ?: return@withContext false
            val updated = noted(record, entry)
            // Saved only when something differs; a change is then announced so the list can show
            // it.
            if (updated != record) store.saveSyncRecord(id, updated)
            updated != record
        }
        if (changed) store.changed()
    }

    /** The record with what the server says about the project; a new finish is shown again. */
    internal fun noted(record: SyncRecord, entry: ServerApi.Project): SyncRecord = record.copy(
        finished = entry.finished,
        message = entry.message,
        client = entry.client ?: record.client,
        seen = record.seen && entry.finished == record.finished,
    )

    /**
     * Keeps both copies of a project when this device's work and another's disagree.
     */
    private suspend fun keepBoth(id: String, conflict: ServerApi.Saved.Conflict, body: String) {
        Log.i("mcut.sync", "conflict on $id: keeping both")
        val json = withContext(Dispatchers.Default) { keepBothJson(conflict) }

        // Read into a local once, so the check and the call below use the same callback.
        val onConflict = openConflict
        var copy: String? = null
        if (id == openProject && onConflict != null) {
            // The editor decides what to do with the account's version.
            copy = runCatching { context.getString(R.string.sync_your_copy, projectInfo(body).name) }.getOrNull()
            onConflict(json, conflict.revision)
        } else {
            try {
                withContext(store.dispatcher) {
                    // This device's work moves to a copy of its own; the project takes the account's version.
                    copy = Ref.ObjectRef<String?>().also { keepBothCopy(id, json, conflict, it) }.element
                }
            } catch (error: Exception) {
                Log.w("mcut.sync", "conflict copy failed", error)
                // Returning here leaves the conflict flag unset, since no copy was made.
                return
            }
            writeCover(id)
        }
        conflictCopy = copy
        this.conflict = true
        store.changed()
    }

    /** Drops every project's sync record, as if none had ever been on the server. */
    fun forgetServer() {
        store.post {
            for (id in store.ids()) store.dropSync(id)
            store.changed()
        }
    }

    /** A rejected token is reported to the account; anything else only goes to the log. */
    internal fun failed(error: Throwable) {
        if (error is ServerApi.Refused && error.status == 401) {
            Account.tokenRejected()
            return
        }
        Log.i("mcut.sync", "sync: $error")
    }

    /** Draws a project's cover in the background; without gallery access it waits for some. */
    private fun writeCover(id: String) {
        scope.launch(Dispatchers.IO) {
            val frame = loadCoverFrame(id) ?: return@launch
            if (frame.sourceKind == GALLERY && Gallery.access(context) == Gallery.Access.None) {
                // coversWaiting is a plain HashSet, so it is only ever changed on the main thread,
                // which is where the scope's own coroutines run.
                withContext(Dispatchers.Main) { coversWaiting.add(id) }
                return@launch
            }
            val bitmap = drawCover(id, frame) ?: return@launch
            store.post { store.writeCover(id, bitmap) }
        }
    }

    /** Tries once to draw the covers that projects are missing, leaving the open one alone. */
    private fun drawMissingCovers() {
        // Snapshots taken before launching, so the filter on the store's thread reads neither set
        // while the main thread changes it.
        val ids = coversTried.toSet()
        val open = openProject
        scope.launch {
            val missing = withContext(store.dispatcher) {
                store.ids().filter { it !in ids && it != open && !store.hasCover(it) }
            }
            for (id in missing) {
                // Marked before drawing, so a later refresh does not start the same project again.
                coversTried.add(id)
                writeMissingCover(id)
            }
        }
    }

    /** Writes a cover for a project that has none, unless one has appeared meanwhile. */
    internal suspend fun writeMissingCover(id: String) {
        val frame = loadCoverFrame(id) ?: return
        if (frame.sourceKind == GALLERY) {
            // Without gallery access it is tried again later.
            if (Gallery.access(context) == Gallery.Access.None) { coversTried.remove(id); return }
        }
        val bitmap = withContext(Dispatchers.IO) { drawCover(id, frame) } ?: return
        store.post {
            // Checked again on the store's thread, since a cover may have been written while this
            // one was drawn.
            if (!store.hasCover(id)) store.writeCover(id, bitmap)
        }
    }

    /** Draws the covers that waited for gallery access, once there is some. */
    private fun drawWaitingCovers() {
        if (coversWaiting.isEmpty()) return
        if (Gallery.access(context) == Gallery.Access.None) return
        val ids = coversWaiting.toList()
        // Cleared before drawing; writeCover adds the id back if access has gone again.
        coversWaiting.clear()
        for (id in ids) writeCover(id)
    }

    private const val PREFS = "sync"
    private const val GALLERY = "photos"
    /** How long edits gather before the server is asked about them. */
    private const val PUSH_DELAY_MS = 2_000L
    private const val POLL_MS = 5_000L
    private const val REQUESTS_EVERY = 2
}
