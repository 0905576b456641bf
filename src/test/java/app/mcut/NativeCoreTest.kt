/*
 * Checks the native Engine bindings together with ProjectStore, the way the app uses them.
 * Projects are created and saved as JSON through the store and loaded into an Engine, which `use`
 * closes after each block. One test takes a project through adding media, a volume edit, undo,
 * redo and a save of both project and history JSON, then reopens it to check that all three
 * survived. The other shows that an unparseable history is dropped on open while the project still
 * loads, and that an unparseable project makes open throw CoreException.
 */
package app.mcut

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uniffi.mcut_ffi.CoreException
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.NewMedia
import uniffi.mcut_ffi.uniffiEnsureInitialized

/** The bindings over the stand-in core, through ProjectStore as the app uses them. */
@RunWith(RobolectricTestRunner::class)
class NativeCoreTest {
    private val store = ProjectStore.get(ApplicationProvider.getApplicationContext<Context>())
    private val video = NewMedia("video", "gallery", "content://media/external/video/1", 4.0, 1920u, 1080u, true)

    @Test
    fun contractAndChecksumsPass() {
        // Returning without an exception is the whole assertion: initialisation throws if the
        // native library's contract or checksums do not match the generated bindings.
        uniffiEnsureInitialized()
    }

    @Test
    fun projectGoesThroughCreateEditUndoRedoAndSave() {
        val id = store.create("Trip", "9:16", listOf(video))
        val clip: String
        Engine.fromJson(store.load(id)).use { engine ->
            assertEquals("Trip", engine.info().name)
            assertEquals(1u, engine.info().clipCount)
            clip = engine.addMedia(listOf(video.copy(reference = "content://media/external/video/2"))).single()
            assertEquals(2u, engine.info().clipCount)
            val before = engine.revision()
            engine.setVolume(clip, 0.25f, false)
            assertTrue(engine.revision() > before)
            assertEquals(0.25f, engine.clipDetail(clip)!!.volume)
            engine.undo()
            // Undo puts back the volume the clip had when added, 1.0, so the 0.25 edit is a single
            // undoable step.
            assertEquals(1.0f, engine.clipDetail(clip)!!.volume)
            engine.redo()
            assertEquals(0.25f, engine.clipDetail(clip)!!.volume)
            // The history JSON is saved with the project so that the reopened engine below can
            // still undo.
            store.save(id, engine.projectJson(), engine.historyJson())
        }
        store.open(id).use { engine ->
            assertEquals(2u, engine.info().clipCount)
            assertEquals(0.25f, engine.clipDetail(clip)!!.volume)
            assertTrue(engine.canUndo())
        }
    }

    @Test
    fun aDamagedHistoryIsDroppedAndAnUnreadableProjectThrows() {
        val id = store.create("Kept", "16:9", emptyList())
        store.saveHistory(id, "{not json")
        store.open(id).use { assertEquals("Kept", it.info().name) }
        // Opening discarded the unreadable history from the store, so nothing is left to load.
        assertEquals(null, store.loadHistory(id))

        store.save(id, "{not json")
        // The double negative asserts that open failed and that the exception is a CoreException.
        assertFalse(runCatching { store.open(id) }.exceptionOrNull() !is CoreException)
    }
}
