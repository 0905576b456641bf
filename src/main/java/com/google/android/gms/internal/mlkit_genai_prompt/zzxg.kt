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
class zzxg(
        backgroundExecutor: ExecutorService,
        cacheDirName: String,
        metadataFactory: zzxj,
) {
    /** The job that loads the index once; guarded by [zzf]. */
    private var zzg: Job? = null

    private val zza: ExecutorService = backgroundExecutor

    private val zzb: String = cacheDirName

    private val zzc: zzxj = metadataFactory

    /** Guards [zze]. */
    private val zzd = Mutex()

    /** The in-memory map of cache entries by name, guarded by [zzd]. */
    private val zze: MutableMap<String, zzxi> = LinkedHashMap()

    /** Guards the start of the index loading job. */
    private val zzf = Mutex()

    /**
     * Index and file work runs on the dispatcher of the given executor.
     */
    private val zzh = CoroutineScope(backgroundExecutor.asCoroutineDispatcher())

    internal suspend fun `access$3400`(context: Context, name: String): zzxi? {
        if (name.isEmpty()) {
            return null
        }
        // An empty name returns null without loading the index.
        return zzt(context) { entries -> entries[name] }
    }

    internal suspend fun `access$3500`(context: Context): List<zzxi> =
            zzt(context) { entries -> entries.values.toList() }

    internal suspend fun `access$3600`(context: Context, entry: zzxi) {
        val name = entry.zza()
        zzu(context) { entries ->
            val previous = entries.put(name, entry)
            // Replacing an entry deletes the old file only when the file name changed, so a file
            // shared by both entries is kept.
            if (previous != null && previous.zzb() != entry.zzb()) {
                zzh(context, previous)
            }
        }
    }

    internal suspend fun `access$3700`(context: Context, entry: zzxi): File =
            withContext(zzh.coroutineContext) { File(zzz(context), entry.zzb()) }

    internal suspend fun <T> `access$3800`(context: Context, entry: zzxi, block: (File) -> T): T =
            withContext(zzh.coroutineContext) { block(File(zzz(context), entry.zzb())) }

    internal suspend fun `access$3900`(context: Context, entry: zzxi): Boolean = zzw(context, entry.zza())

    internal suspend fun `access$4000`(context: Context) {
        withContext(zzh.coroutineContext) {
            zzu(context) { entries ->
                for (entry in entries.values) {
                    // Every file is deleted before the map is emptied; the caller then writes an
                    // empty index.
                    zzh(context, entry)
                }
                entries.clear()
            }
        }
    }

    /** Deletes the file of [entry]; true only if it existed and was deleted. */
    private fun zzh(context: Context, entry: zzxi): Boolean {
        val file = File(zzz(context), entry.zzb())
        if (file.exists()) {
            try {
                if (!file.delete()) {
                    Log.w(TAG, "Failed to delete cache file: ${entry.zzb()}.")
                    return false
                }
                return true
            } catch (e: SecurityException) {
                Log.e(TAG, "Failed to delete cache file: ${entry.zzb()}", e)
                return false
            }
        }
        return false
    }

    private fun zzq(context: Context): File {
        return File(zzz(context), "index")
    }

    private fun zzr(array: JSONArray): MutableMap<String, zzxi> {
        val entries = LinkedHashMap<String, zzxi>()
        for (i in 0 until array.length()) {
            val jsonObject = array.getJSONObject(i)
            val entry = zzc.zza(jsonObject)
            // With duplicate names in the index, the later entry wins.
            if (entries.containsKey(entry.zza())) {
                Log.w(TAG, "Duplicate cache name: ${entry.zza()}. Overwriting.")
            }
            entries[entry.zza()] = entry
        }
        return entries
    }

    /** Loads the index from disk and replaces the in-memory entries with it. */
    private suspend fun zzs(context: Context) {
        val loadedEntries = withContext(zzh.coroutineContext) {
            val indexFile = zzq(context)
            var result: MutableMap<String, zzxi> = LinkedHashMap()
            if (indexFile.exists()) {
                try {
                    // Any read or parse failure deletes the index and starts with no entries, so
                    // the next change writes a fresh index.
                    result = zzr(JSONArray(indexFile.readText()))
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to load cache index, will regenerate.", e)
                    indexFile.delete()
                }
            }
            result
        }
        zzv { entries ->
            entries.clear()
            entries.putAll(loadedEntries)
        }
    }

    /** Runs [block] with exclusive access to the entries once the index is loaded. */
    private suspend fun <T> zzt(context: Context, block: suspend (MutableMap<String, zzxi>) -> T): T {
        zzx(context)
        // The index is not written afterwards, so the block must not change the entries.
        return zzd.withLock { block(zze) }
    }

    /** Like [zzt], but writes the index to disk after [block] has changed the entries. */
    private suspend fun <T> zzu(context: Context, block: suspend (MutableMap<String, zzxi>) -> T): T {
        zzx(context)
        return zzv { entries ->
            val result = block(entries)
            // The snapshot is written while the lock is still held, so index writes happen in the
            // same order as the changes.
            zzy(context, entries.toMap())
            result
        }
    }

    /**
     * Does not wait for loading; the loading job uses this itself, and waiting there would make
     * the job wait on itself.
     */
    private suspend fun <T> zzv(block: suspend (MutableMap<String, zzxi>) -> T): T {
        return zzd.withLock { block(zze) }
    }

    /** Removes the entry named [name] and deletes its file. */
    private suspend fun zzw(context: Context, name: String): Boolean {
        return withContext(zzh.coroutineContext) {
            zzu(context) { entries -> entries.remove(name)?.let { zzh(context, it) } ?: false }
        }
    }

    /** Starts loading the index on first use and waits until it is loaded. */
    private suspend fun zzx(context: Context) {
        // The lock makes concurrent first calls start one loading job; only the first caller's
        // context is used to find the index.
        zzf.withLock {
            if (zzg == null) {
                zzg = zzh.launch { zzs(context) }
            }
        }
        // After the first load, join returns at once.
        zzg?.join()
    }

    private suspend fun zzy(context: Context, entries: Map<String, zzxi>) {
        withContext(zzh.coroutineContext) {
            val indexFile = zzq(context)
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

    private fun zzz(context: Context): File {
        // The application context keeps the directory the same whatever context the caller passes.
        val dir = File(context.applicationContext.filesDir, zzb)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
}
