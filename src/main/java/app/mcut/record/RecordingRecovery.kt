package app.mcut.record

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * Once per process, saves the recordings a previous process captured but didn't save, and removes
 * unfinished recording folders that have sat untouched for longer than [UNFINISHED_MS].
 */
object RecordingRecovery {
  // How long an unfinished recording folder must sit untouched before it is removed.
  private const val UNFINISHED_MS = 60L * 60L * 1000L
  /**
   * compareAndSet lets only the first call run, even when several calls race; later calls return
   * at once.
   */
  private val tried = AtomicBoolean(false)
  private val main = Handler(Looper.getMainLooper())

  fun retryOnce(context: Context) {
    if (!tried.compareAndSet(false, true)) return
    // The worker thread keeps only the application context, not the caller's.
    val app = context.applicationContext
    thread(name = "mcut-record-retry") {
      val now = System.currentTimeMillis()
      // Folders are handled one at a time, in name order; a missing or unreadable root gives no
      // folders.
      for (folder in Recorder.root(app).listFiles().orEmpty().sortedBy { it.name }) {
        // Folders a live recorder or a running save still uses are left alone.
        if (folder in Recorder.inUse) continue
        val captured = if (folder.isDirectory) Captured.read(folder) else null
        if (captured == null) {
          // The newest change anywhere in the folder, the folder itself included, counts as its
          // last touch.
          val touched = folder.walkTopDown().maxOfOrNull { it.lastModified() } ?: 0L
          // For example, a folder last touched 61 minutes ago is past the one-hour limit of
          // 3,600,000 ms.
          if (now - touched > UNFINISHED_MS) {
            Log.i("mcut.record", "removing the unfinished recording $folder")
            folder.deleteRecursively()
          }
          continue
        }
        // Marked before saving so it is skipped as in use; save() clears the mark however it ends.
        Recorder.inUse.add(folder)
        Log.i("mcut.record", "saving the recording kept in $folder again")
        // A failure is captured so one bad folder doesn't stop the ones after it.
        val outcome = runCatching { RecordingWriter.save(app, captured, RecordDoor.Home) }
        // The result is reported on the main thread.
        main.post {
          outcome.onSuccess { Recording.recovered(it) }
          outcome.onFailure {
            Log.w("mcut.record", "the kept recording still wasn't saved", it)
            Recording.recoveryFailed(failureOf(it))
          }
        }
      }
    }
  }
}
