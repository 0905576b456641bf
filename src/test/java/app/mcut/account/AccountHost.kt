package app.mcut.account

import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import app.mcut.ProjectStore
import app.mcut.server.StandInServer
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Account, Sync and the project store are objects that outlive a test: each test starts them
 * afresh, signed out, with the developer server setting on the stand-in server.
 */
fun freshAccount(context: Context, server: StandInServer): ProjectStore {
    forget(ProjectStore::class.java, "instance")
    forget(Account::class.java, "prefs")
    forget(Sync::class.java, "store")
    val store = ProjectStore.get(context)
    Account.init(context)
    Sync.init(context, store)
    Sync.dismissConflict()
    Account.changeServer(server.url)
    return store
}

/** Clears a static field, so the object's init runs again. */
fun forget(owner: Class<*>, field: String) = owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)

/** A second phone's store, in a folder of its own, put under Sync. */
fun otherPhone(context: Context, folder: File): ProjectStore {
    val files = object : ContextWrapper(context) {
        override fun getFilesDir() = folder
        override fun getApplicationContext() = this
    }
    val store = ProjectStore::class.java.getDeclaredConstructor(Context::class.java)
        .apply { isAccessible = true }.newInstance(files)
    Sync::class.java.getDeclaredField("store").apply { isAccessible = true }.set(null, store)
    return store
}

/** Stops syncing and lets a trip in flight end, so the next test does not find Sync busy. */
fun stopSync() {
    Sync.active = false
    waitFor { !Sync.mutex.isLocked }
}

/** Runs the main looper until [done], while other threads answer. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun show(content: @Composable () -> Unit): AppCompatActivity =
    Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply { setContent { content() } }
