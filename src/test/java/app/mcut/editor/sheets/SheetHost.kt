package app.mcut.editor.sheets

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import app.mcut.ProjectStore
import app.mcut.editor.EditorContent
import app.mcut.editor.EditorModel
import app.mcut.generated.ToolId
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.NewMedia

/** Lets the compose rule start a plain ComponentActivity, which the app's manifest doesn't list. */
class ComponentActivityListed : TestWatcher() {
    override fun starting(description: Description) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    }
}

/** A bundled test video as picked media. */
fun video(name: String) = NewMedia("video", "file", name, 2.0, 320u, 240u, true)

/**
 * A stored project of two bundled videos, opened in the editor: [open] shows the editor's content
 * for it, [openSheet] runs a dock tool on a clip, [reopen] saves and reads the project back from
 * disk as a fresh engine.
 */
class SheetHost(private val compose: ComposeContentTestRule) {
    val context: Context = ApplicationProvider.getApplicationContext()
    val store = ProjectStore.get(context)
    val id = store.create("Sheets", "9:16", listOf(video("check-a.mp4"), video("check-b.mp4")))
    lateinit var model: EditorModel

    /** Lets the project be changed on disk before the editor opens it. */
    fun prepare(change: (Engine) -> Unit) {
        store.open(id).use { engine ->
            change(engine)
            store.save(id, engine.projectJson())
        }
    }

    fun open(): SheetHost {
        model = EditorModel(context, store, id)
        compose.setContent { EditorContent(model) {} }
        compose.waitForIdle()
        return this
    }

    /** The ids of the clips of a kind, in timeline order. */
    fun clips(kind: String): List<String> = model.engine.clips().filter { it.kind == kind }.map { it.id }

    /** Selects the clip (none for a project tool) and runs the tool from the dock. */
    fun openSheet(tool: ToolId, clipId: String? = null) {
        compose.runOnUiThread {
            clipId?.let(model::select)
            model.use(tool)
        }
        compose.waitForIdle()
    }

    /** Moves a sheet slider to a value, as an accessibility service sets its progress. */
    fun slide(name: String, value: Float) {
        compose.onNodeWithTag("slider.$name").performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        compose.waitForIdle()
    }

    /** Saves as the editor does when it goes to the background, then opens the stored project anew. */
    fun reopen(): Engine {
        compose.waitForIdle()
        compose.runOnUiThread { model.saveWithHistory() }
        val written = CountDownLatch(1)
        store.post { written.countDown() }
        written.await(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        return store.open(id)
    }

    /** Runs the main looper until [done] holds, for work the editor finishes on its own threads. */
    fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            compose.waitForIdle()
            Thread.sleep(20)
        }
    }
}
