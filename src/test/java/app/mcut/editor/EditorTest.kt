/*
 * Tests the editor on projects created through ProjectStore. Each test shows EditorView, or
 * EditorContent over an EditorModel it holds, in a Robolectric activity sized 600 by 1000 dp. It
 * then acts through timeline gestures, dock buttons or direct model calls. Results are read from
 * the engine's clips and, after saveNow, stop or close, from the project on disk. Saves run on the
 * store's dispatcher, so onDisk first waits on that dispatcher and drains the main looper. settle
 * pairs Compose idling with 100 ms of main-looper time so posted timeline work finishes between
 * gestures.
 */
package app.mcut.editor

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import app.mcut.ProjectStore
import app.mcut.R
import app.mcut.generated.ToolId
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.NewMedia

/**
 * The editor over a stored project: each job from its control, read back from the engine and,
 * after a save, from the project on disk. The timeline lays the playhead at x = 180 dp with
 * 60 dp a second and the main track at y 24..80 dp (the stand-in core's layout).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w600dp-h1000dp")
@OptIn(ExperimentalTestApi::class)
class EditorTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store = ProjectStore.get(context)

    /** A project of three-second stills named [names], their files in the project's folder unless [missing]. */
    private fun project(vararg names: String, missing: Boolean = false): String {
        // Each still is a 3 s image of 16 by 16, so clip n spans 3n..3n+3 s on the timeline.
        val id = store.create("Trip", "9:16", names.map { NewMedia("image", "file", it, 3.0, 16u, 16u, false) })
        // One byte is enough for the file to exist; with missing set, no file is written and the
        // editor reports the media as missing.
        if (!missing) names.forEach { File(store.folder(id), it).writeBytes(byteArrayOf(1)) }
        return id
    }

    /**
     * Returns the controller so tests can pause and stop the activity, which drives the save on
     * stop.
     */
    private fun show(content: @Composable () -> Unit): ActivityController<ComponentActivity> =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().also { it.get().setContent { content() } }
            .also { settle() }

    /**
     * Shows EditorContent over a model the test keeps, with an empty trailing callback.
     */
    private fun edit(model: EditorModel) = show { EditorContent(model) {} }

    /** Lets the timeline's frames and the posted work run. */
    private fun settle() {
        // Idle first, then advance the main looper 100 ms, then idle again so frames scheduled in
        // that time are composed.
        compose.waitForIdle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        compose.waitForIdle()
    }

    /** Waits for the store's writes, then reads the project on disk. */
    private fun onDisk(id: String): JSONObject {
        // Running an empty block on the store's dispatcher waits on it; the main looper is then
        // drained so any result posted back is handled before reading.
        runBlocking(store.dispatcher) {}
        shadowOf(Looper.getMainLooper()).idle()
        return JSONObject(store.load(id))
    }

    private fun JSONObject.clipCount() = getJSONArray("clips").length()

    /**
     * Each gesture runs on the timeline node followed by settle, so the next gesture sees the
     * previous one's result.
     */
    private fun timeline(vararg gesture: TouchInjectionScope.() -> Unit) {
        for (g in gesture) {
            compose.onNodeWithTag("editor.timeline").performTouchInput(g)
            settle()
        }
    }

    /** A dock button, scrolled into view (the dock hides the ones scrolled away). */
    private fun dockButton(tag: String) = compose.onNodeWithTag(tag, useUnmergedTree = true).performScrollTo()

    /**
     * The default y of 50 lands inside the main track.
     */
    private fun tap(x: Float, y: Float = 50f): TouchInjectionScope.() -> Unit = { click(Offset(x, y)) }

    @Test
    fun opensAStoredProjectAndTellsOfMissingMedia() {
        val id = project("a.png", "b.png", missing = true)
        show { EditorView(store, id, onClose = {}) }
        compose.onNodeWithText("Trip").assertIsDisplayed()
        compose.onNodeWithTag("editor.mediaMissing").assertIsDisplayed()
        // Both clips still appear on the timeline although their files are absent.
        compose.onAllNodesWithTag("timeline.clip", useUnmergedTree = true).assertCountEquals(2)
    }

    @Test
    fun aProjectThatCannotOpenIsDeletedFromItsCard() {
        val id = project("a.png")
        // An unparsable project.json makes the editor show its cannot-open card instead of the
        // timeline.
        File(store.folder(id), "project.json").writeText("not a project")
        var closed = false
        show { EditorView(store, id, onClose = { closed = true }) }
        compose.onNodeWithTag("editor.cantOpenDelete").performClick()
        compose.onNodeWithTag("draft.confirmDelete").performClick()
        // Waits for the delete to run before checking that the project is gone.
        runBlocking(store.dispatcher) {}
        assertFalse(store.exists(id))
        assertTrue(closed)
    }

    @Test
    fun backClosesSearchBeforeTheEditorCloses() {
        val id = project("a.png")
        var closed = false
        val activity = show { EditorView(store, id, onClose = { closed = true }) }.get()
        dockButton("tools.search").performClick()
        compose.onNodeWithTag("tools.searchField").assertExists()
        // The first back closes only the search field; onClose is not called.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        compose.onNodeWithTag("tools.searchField").assertDoesNotExist()
        assertFalse(closed)
        compose.onNodeWithTag("editor.close").performClick()
        assertTrue(closed)
    }

    @Test
    fun stopSavesTheEditWithItsHistory() {
        val id = project("a.png")
        val activity = show { EditorView(store, id, onClose = {}) }
        // Select the clip, then drag its left edge (at the playhead line) one second in.
        timeline(tap(250f), { swipe(Offset(183f, 50f), Offset(243f, 50f), 300) })
        // Pausing and stopping the activity is what triggers the save checked on disk below.
        activity.pause().stop()
        val clip = onDisk(id).getJSONArray("clips").getJSONObject(0)
        // A 60 dp drag at 60 dp a second trims about one second, so len ends below 3.0.
        assertTrue(clip.getDouble("len") < 3.0)
        // The saved history names the trim.
        assertTrue(store.loadHistory(id)!!.contains("trim"))
    }

    @Test
    fun aFailedSaveIsRetriedFromTheBanner() {
        val id = project("a.png", "b.png")
        val model = EditorModel(context, store, id)
        edit(model)
        val folder = store.folder(id)
        // The project folder is moved aside and a plain file put at its path, so the save cannot
        // write there and the banner appears.
        val kept = File(folder.parentFile, "$id.kept").also { folder.renameTo(it) }
        folder.writeText("in the way")
        // Deleting the first of two clips should leave one once a save succeeds.
        model.edit { it.applyToolTo(ToolId.Delete.id, it.clips().first().id, 0.0) }
        model.saveNow()
        runBlocking(store.dispatcher) {}
        settle()
        compose.onNodeWithTag("editor.saveFailed").assertIsDisplayed()
        // Putting the folder back lets the retry write the one remaining clip, after which the
        // banner goes.
        folder.delete()
        kept.renameTo(folder)
        compose.onNodeWithText(context.getString(R.string.common_retry)).performClick()
        assertEquals(1, onDisk(id).clipCount())
        settle()
        compose.onNodeWithTag("editor.saveFailed").assertDoesNotExist()
    }

    @Test
    fun timelineTapSelectsScrubMovesAndATapAtThePlayheadCuts() {
        val id = project("a.png")
        val model = EditorModel(context, store, id)
        edit(model)
        // At time 0 the clip spans x 180..360, so x 250 is inside it and selects it.
        timeline(tap(250f))
        assertEquals(model.engine.clips().first().id, model.selectedClip)
        // Scrub: dragging the strip left moves the playhead on, a second for 60 dp; the pause
        // before lifting keeps it from flinging on.
        timeline({ down(Offset(300f, 110f)); repeat(10) { moveBy(Offset(-10f, 0f)) }; advanceEventTime(300); up() })
        // Ten 10 dp moves is 100 dp, about 1.67 s at 60 dp a second; the range leaves room on
        // either side.
        assertTrue(model.playhead > 0.5 && model.playhead < 2.5)
        // With the strip scrolled on, the playhead line at x 180 falls inside the clip, so tapping
        // it cuts the clip in two.
        timeline(tap(180f))
        assertEquals(2, model.engine.clips().size)
        model.saveNow()
        assertEquals(2, onDisk(id).clipCount())
    }

    @Test
    fun pinchZoomsAndLongPressReorders() {
        val id = project("a.png", "b.png")
        val model = EditorModel(context, store, id)
        edit(model)
        val first = model.engine.clips().first().id
        // A still press turns into a reorder; moving past the second clip puts the first after it.
        timeline({ down(Offset(200f, 50f)); advanceEventTime(600); moveBy(Offset(1f, 0f)); moveTo(Offset(450f, 50f)); up() })
        assertNotEquals(first, model.engine.clips().first().id)
        // The two fingers start 40 dp apart and end 170 dp apart, so the spread zooms in.
        timeline({ pinch(Offset(200f, 50f), Offset(150f, 50f), Offset(240f, 50f), Offset(320f, 50f)) })
        assertTrue(model.timeline.zoomRatio() > 1.0)
    }

    @Test
    fun draggingOnThePreviewMovesTheSelectedLayer() {
        val id = project("a.png")
        val model = EditorModel(context, store, id)
        edit(model)
        val clip = model.engine.clips().first().id
        model.select(clip)
        val before = model.engine.clipTransform(clip, 0.0)
        // A 40 dp horizontal drag from the preview's centre, recorded as an undoable edit.
        compose.onNodeWithTag("editor.preview").performTouchInput { swipe(center, center + Offset(40f, 0f), 300) }
        settle()
        assertNotEquals(before, model.engine.clipTransform(clip, 0.0))
        assertTrue(model.canUndo)
    }

    @Test
    fun pickedMediaIsAddedAndAnOverlayLandsAtThePlayhead() {
        val id = project()
        val model = EditorModel(context, store, id)
        edit(model)
        // The empty project's add button enters media picking, and picked() then adds the media
        // and leaves picking.
        compose.onNodeWithTag("editor.emptyAdd").performClick()
        assertEquals(EditorModel.Picking.Media, model.picking)
        model.picked(listOf(NewMedia("image", "file", "a.png", 3.0, 16u, 16u, false)))
        assertNull(model.picking)
        // AddOverlay switches to overlay picking; the picked image becomes a second clip and is
        // selected.
        model.use(ToolId.AddOverlay)
        assertEquals(EditorModel.Picking.Overlay, model.picking)
        model.picked(listOf(NewMedia("image", "file", "b.png", 3.0, 16u, 16u, false)))
        assertEquals(2, model.engine.clips().size)
        assertEquals(model.engine.clips().last().id, model.selectedClip)
        model.saveNow()
        assertEquals(2, onDisk(id).clipCount())
    }

    @Test
    fun dockToolsEditTheSelectedClipOrTellWhyNot() {
        val id = store.create("Trip", "9:16", listOf(NewMedia("video", "file", "v.mp4", 3.0, 16u, 16u, true)))
        val model = EditorModel(context, store, id)
        edit(model)
        model.select(model.engine.clips().first().id)
        settle()
        // The playhead sits on the clip's first frame: split is refused, with the reason.
        dockButton("tool.clip.split").performClick()
        compose.onNodeWithTag("smart.toast", useUnmergedTree = true).assertExists()
        assertEquals(1, model.engine.clips().size)
        // Duplicate adds a clip, reverse flips the selected one, and delete removes the selection,
        // leaving one clip.
        dockButton("tool.clip.duplicate").performClick()
        assertEquals(2, model.engine.clips().size)
        dockButton("tool.clip.reverse").performClick()
        assertTrue(model.engine.isReversed(model.selectedClip!!))
        dockButton("tool.clip.delete").performClick()
        assertEquals(1, model.engine.clips().size)
        model.saveNow()
        assertEquals(1, onDisk(id).clipCount())
    }

    @Test
    fun freezeHoldsTheFrameAtThePlayheadInOneEdit() {
        val id = store.create("Trip", "9:16", listOf(NewMedia("video", "file", "v.mp4", 3.0, 16u, 16u, true)))
        val model = EditorModel(context, store, id)
        edit(model)
        model.select(model.engine.clips().first().id)
        // The model is told of the new playhead at 1 s before freeze is run.
        model.timeline.setPlayhead(1.0)
        model.timelineChanged(true)
        settle()
        dockButton("tool.clip.freeze").performClick()
        // Split at the playhead, with a three-second still of that frame between the parts.
        assertEquals(listOf(1.0, 3.0, 2.0), model.engine.clips().map { it.durationSeconds })
        compose.onNodeWithTag("editor.undo").performClick()
        // A single undo restores the one clip, which shows the freeze was one edit.
        assertEquals(1, model.engine.clips().size)
    }

    @Test
    fun splitAtScenesRunsFromTheSplitToolsMenu() {
        val id = store.create("Trip", "9:16", listOf(NewMedia("video", "file", "v.mp4", 3.0, 16u, 16u, false)))
        val model = EditorModel(context, store, id)
        edit(model)
        // A title comes in over the video at 1.5 s: the picture changes there.
        model.edit { it.addTextAt("Title", 1.5) }
        model.select(model.engine.clips().first().id)
        settle()
        // A long press on split opens its menu, where the scenes entry is chosen.
        dockButton("tool.clip.split").performTouchInput { longClick() }
        compose.onNodeWithTag("smart.scenes").performClick()
        settle()
        // working is null once the scene split has finished.
        assertNull(model.working)
        compose.onNodeWithTag("smart.toast", useUnmergedTree = true).assertExists()
        val videos = { model.engine.clips().filter { it.kind == "video" }.map { it.durationSeconds } }
        // The 3 s video is cut at 1.5 s into two equal parts, and one undo joins them back.
        assertEquals(listOf(1.5, 1.5), videos())
        compose.onNodeWithTag("editor.undo").performClick()
        assertEquals(listOf(3.0), videos())
    }

    @Test
    fun aFavouriteToolComesFirstInTheDock() {
        val id = project("a.png")
        val model = EditorModel(context, store, id)
        edit(model)
        model.select(model.engine.clips().first().id)
        settle()
        // The dock's last tool is favourited from its long-press menu, after which it is stored in
        // FavoriteTools and leads the dock.
        val last = model.dock.last().tool
        dockButton("tool.${last.id}").performTouchInput { longClick() }
        compose.onNodeWithText(context.getString(R.string.tools_favorite)).performClick()
        assertTrue(last.id in FavoriteTools.load(context))
        assertEquals(last, model.dock.first().tool)
    }

    @Test
    fun toolSearchUsesTheResult() {
        val id = project("a.png")
        val model = EditorModel(context, store, id)
        edit(model)
        model.select(model.engine.clips().first().id)
        dockButton("tools.search").performClick()
        // Searching the localised duplicate label and taking the first result duplicates the
        // selected clip and ends the search.
        compose.onNodeWithTag("tools.searchField").performTextInput(context.getString(R.string.op_duplicate))
        compose.onAllNodesWithTag("tools.result")[0].performClick()
        assertFalse(model.searching)
        assertEquals(2, model.engine.clips().size)
    }

    @Test
    fun multiSelectMarksClipsForOneTool() {
        val id = project("a.png", "b.png")
        val model = EditorModel(context, store, id)
        edit(model)
        dockButton("editor.select").performClick()
        // Taps at 250 and 450 fall in the first and second clip (180..360 and 360..540), marking
        // both.
        timeline(tap(250f), tap(450f))
        assertEquals(2, model.marked.size)
        compose.onNodeWithTag("editor.marked").assertIsDisplayed()
        // Delete acts on every marked clip, emptying the project.
        dockButton("tool.clip.delete").performClick()
        assertEquals(0, model.engine.clips().size)
        compose.onNodeWithTag("editor.selectDone").performClick()
        assertFalse(model.multiSelect)
    }

    @Test
    fun undoRedoFingerTapsAndTheHistorySheet() {
        val id = project("a.png")
        val model = EditorModel(context, store, id)
        edit(model)
        val clip = model.engine.clips().first().id
        // Two duplicates of the same clip give three clips in total.
        model.edit { it.applyToolTo(ToolId.Duplicate.id, clip, 0.0) }
        model.edit { it.applyToolTo(ToolId.Duplicate.id, clip, 0.0) }
        compose.onNodeWithTag("editor.undo").performClick()
        assertEquals(2, model.engine.clips().size)
        compose.onNodeWithTag("editor.redo").performClick()
        assertEquals(3, model.engine.clips().size)
        // gestureUndo steps back just as the undo button does.
        model.gestureUndo()
        assertEquals(2, model.engine.clips().size)
        compose.onNodeWithTag("editor.undo").performTouchInput { longClick() }
        // Choosing the first history row rewinds to before both duplicates, leaving one clip and
        // nothing to undo.
        compose.onAllNodesWithTag("history.row")[0].performClick()
        assertEquals(1, model.engine.clips().size)
        assertFalse(model.canUndo)
    }

    @Test
    fun renameFromToolSearch() {
        val id = project("a.png")
        val activity = show { EditorView(store, id, onClose = {}) }
        timeline(tap(250f))
        dockButton("tools.search").performClick()
        compose.onNodeWithTag("tools.searchField").performTextInput(context.getString(R.string.op_rename_project))
        // The IME action runs the top search result, which opens the rename field.
        compose.onNodeWithTag("tools.searchField").performImeAction()
        compose.onNodeWithTag("editor.renameField").performTextReplacement("Road trip")
        compose.onNodeWithTag("editor.renameSave").performClick()
        activity.pause().stop()
        assertEquals("Road trip", onDisk(id).getString("name"))
    }

    @Test
    fun aDraggedSliderIsOneUndoStep() {
        val id = project("a.png")
        val model = EditorModel(context, store, id)
        val clip = model.engine.clips().first().id
        // Two opacity steps of one drag, closed by endDragging, form a single history item;
        // undoing it returns opacity to 1.
        model.edit { it.setOpacity(clip, 0.5f, true, 0.0) }
        model.edit { it.setOpacity(clip, 0.3f, true, 0.0) }
        model.endDragging()
        assertEquals(1, model.historyItems().size)
        model.undoHistory(0)
        assertEquals(1f, model.engine.clipMotion(clip, 0.0)!!.opacity)
    }

    @Test
    fun closingSavesOnlyWhatChanged() {
        val id = project("a.png")
        // Write time of the freshly created project, taken before the model opens.
        val written = File(store.folder(id), "project.json").lastModified()
        // The pause makes any rewrite show a later modification time.
        Thread.sleep(20)
        EditorModel(context, store, id).close()
        runBlocking(store.dispatcher) {}
        assertEquals(written, File(store.folder(id), "project.json").lastModified())
        // The project still parses, with its one clip intact.
        assertEquals(1, Engine.fromJson(store.load(id)).use { it.clips().size })
    }
}
