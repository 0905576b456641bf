package com.google.android.gms.internal.mlkit_genai_prompt

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray

private const val TAG = "CacheFileManager"

/** Manages cache files in a directory under the app's files directory, with an index of entries kept on disk. */
class CacheFileManager(
        backgroundExecutor: ExecutorService,
        cacheDirName: String,
        metadataFactory: CacheEntryFactory,
) {
    /** The job that loads the index once; guarded by [loadLock]. */
    private var loadJob: Job? = null

    private val backgroundExecutor: ExecutorService = backgroundExecutor

    private val cacheDirName: String = cacheDirName

    private val metadataFactory: CacheEntryFactory = metadataFactory

    /** Guards [cacheEntries]. */
    private val entriesLock = Mutex()

    /** The in-memory map of cache entries by name, guarded by [entriesLock]. */
    private val cacheEntries: MutableMap<String, CacheEntry> = LinkedHashMap()

    /** Guards the start of the index loading job. */
    private val loadLock = Mutex()

    /**
     * Index and file work runs on the dispatcher of the given executor.
     */
    private val scope = CoroutineScope(backgroundExecutor.asCoroutineDispatcher())

    internal suspend fun get(context: Context, name: String): CacheEntry? {
        if (name.isEmpty()) {
            return null
        }
        // An empty name returns null without loading the index.
        return readEntries(context) { entries -> entries[name] }
    }

    internal suspend fun all(context: Context): List<CacheEntry> =
            readEntries(context) { entries -> entries.values.toList() }

    internal suspend fun put(context: Context, entry: CacheEntry) {
        val name = entry.name()
        changeEntries(context) { entries ->
            val previous = entries.put(name, entry)
            // Replacing an entry deletes the old file only when the file name changed, so a file
            // shared by both entries is kept.
            if (previous != null && previous.fileName() != entry.fileName()) {
                deleteFile(context, previous)
            }
        }
    }

    internal suspend fun file(context: Context, entry: CacheEntry): File =
            withContext(scope.coroutineContext) { File(cacheDir(context), entry.fileName()) }

    internal suspend fun <T> withFile(context: Context, entry: CacheEntry, block: (File) -> T): T =
            withContext(scope.coroutineContext) { block(File(cacheDir(context), entry.fileName())) }

    internal suspend fun remove(context: Context, entry: CacheEntry): Boolean = removeEntry(context, entry.name())

    internal suspend fun clear(context: Context) {
        withContext(scope.coroutineContext) {
            changeEntries(context) { entries ->
                for (entry in entries.values) {
                    // Every file is deleted before the map is emptied; the caller then writes an
                    // empty index.
                    deleteFile(context, entry)
                }
                entries.clear()
            }
        }
    }

    /** Deletes the file of [entry]; true only if it existed and was deleted. */
    private fun deleteFile(context: Context, entry: CacheEntry): Boolean {
        val file = File(cacheDir(context), entry.fileName())
        if (file.exists()) {
            try {
                if (!file.delete()) {
                    Log.w(TAG, "Failed to delete cache file: ${entry.fileName()}.")
                    return false
                }
                return true
            } catch (e: SecurityException) {
                Log.e(TAG, "Failed to delete cache file: ${entry.fileName()}", e)
                return false
            }
        }
        return false
    }

    private fun indexFile(context: Context): File {
        return File(cacheDir(context), "index")
    }

    private fun parseIndex(array: JSONArray): MutableMap<String, CacheEntry> {
        val entries = LinkedHashMap<String, CacheEntry>()
        for (i in 0 until array.length()) {
            val jsonObject = array.getJSONObject(i)
            val entry = metadataFactory.fromJson(jsonObject)
            // With duplicate names in the index, the later entry wins.
            if (entries.containsKey(entry.name())) {
                Log.w(TAG, "Duplicate cache name: ${entry.name()}. Overwriting.")
            }
            entries[entry.name()] = entry
        }
        return entries
    }

    /** Loads the index from disk and replaces the in-memory entries with it. */
    private suspend fun loadIndex(context: Context) {
        val loadedEntries = withContext(scope.coroutineContext) {
            val indexFile = indexFile(context)
            var result: MutableMap<String, CacheEntry> = LinkedHashMap()
            if (indexFile.exists()) {
                try {
                    // Any read or parse failure deletes the index and starts with no entries, so
                    // the next change writes a fresh index.
                    result = parseIndex(JSONArray(indexFile.readText()))
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to load cache index, will regenerate.", e)
                    indexFile.delete()
                }
            }
            result
        }
        lockedEntries { entries ->
            entries.clear()
            entries.putAll(loadedEntries)
        }
    }

    /** Runs [block] with exclusive access to the entries once the index is loaded. */
    private suspend fun <T> readEntries(context: Context, block: suspend (MutableMap<String, CacheEntry>) -> T): T {
        awaitIndex(context)
        // The index is not written afterwards, so the block must not change the entries.
        return entriesLock.withLock { block(cacheEntries) }
    }

    /** Like [readEntries], but writes the index to disk after [block] has changed the entries. */
    private suspend fun <T> changeEntries(context: Context, block: suspend (MutableMap<String, CacheEntry>) -> T): T {
        awaitIndex(context)
        return lockedEntries { entries ->
            val result = block(entries)
            // The snapshot is written while the lock is still held, so index writes happen in the
            // same order as the changes.
            writeIndex(context, entries.toMap())
            result
        }
    }

    /**
     * Does not wait for loading; the loading job uses this itself, and waiting there would make
     * the job wait on itself.
     */
    private suspend fun <T> lockedEntries(block: suspend (MutableMap<String, CacheEntry>) -> T): T {
        return entriesLock.withLock { block(cacheEntries) }
    }

    /** Removes the entry named [name] and deletes its file. */
    private suspend fun removeEntry(context: Context, name: String): Boolean {
        return withContext(scope.coroutineContext) {
            changeEntries(context) { entries -> entries.remove(name)?.let { deleteFile(context, it) } ?: false }
        }
    }

    /** Starts loading the index on first use and waits until it is loaded. */
    private suspend fun awaitIndex(context: Context) {
        // The lock makes concurrent first calls start one loading job; only the first caller's
        // context is used to find the index.
        loadLock.withLock {
            if (loadJob == null) {
                loadJob = scope.launch { loadIndex(context) }
            }
        }
        // After the first load, join returns at once.
        loadJob?.join()
    }

    private suspend fun writeIndex(context: Context, entries: Map<String, CacheEntry>) {
        withContext(scope.coroutineContext) {
            val indexFile = indexFile(context)
            try {
                val jsonArray = JSONArray()
                for (entry in entries.values) {
                    jsonArray.put(entry.toJSONObject())
                }
                indexFile.writeText(jsonArray.toString())
            } catch (e: IOException) {
                // Only logged; the in-memory change stays, and the next change rewrites the whole
                // index.
                Log.e(TAG, "Failed to write cache index, will retry later.", e)
            }
        }
    }

    private fun cacheDir(context: Context): File {
        // The application context keeps the directory the same whatever context the caller passes.
        val dir = File(context.applicationContext.filesDir, cacheDirName)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
}
