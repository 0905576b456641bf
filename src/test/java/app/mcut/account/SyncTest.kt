/*
 * Checks project sync between the local ProjectStore, a StandInServer and a second store that acts
 * as another phone. Each test signs in as the developer user. It then runs Sync.refresh on the
 * test thread, so that one round of push and pull ends before the asserts. The tests cover
 * conflicts, deletions on either side, and AI-made projects and media requests written straight
 * into the server's data folder. They also cover the background loop that Sync.active switches on.
 * Comparisons use project names read from the stored JSON and the revisions in the local sync
 * records.
 */
package app.mcut.account

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.mcut.ProjectStore
import app.mcut.ai.AiRequests
import app.mcut.editor.EditorModel
import app.mcut.editor.ProjectAudio
import app.mcut.home.HomeScreen
import app.mcut.server.StandInServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.projectInfo

/** Project sync between this phone, the stand-in server and another phone. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: StandInServer
    private lateinit var store: ProjectStore

    @Before
    fun setUp() {
        server = StandInServer(tmp.newFolder("server"))
        store = freshAccount(context, server)
        runBlocking { Account.devSignIn() }
    }

    @After
    fun tearDown() {
        stopSync()
        server.close()
    }

    /**
     * Blocks until one full sync round has finished.
     */
    private fun refresh() = runBlocking { Sync.refresh() }

    /**
     * Reads the name from the stored project JSON without opening an editor.
     */
    private fun name(store: ProjectStore, id: String) = projectInfo(store.load(id)).name

    /**
     * Returns the same project JSON under a new name and closes the engine.
     */
    private fun renamed(json: String, name: String) = Engine.fromJson(json).use { it.rename(name); it.projectJson() }

    @Test
    fun aProjectPushedFromOnePhoneIsPulledIntoTheOther() {
        val id = store.create("Trip", "9:16", emptyList())
        refresh()
        // The first push gives the project server revision 1.
        assertEquals(1L, store.syncRecord(id)!!.revision)

        // Signing out, swapping the store under Sync and signing in again makes the next refresh
        // run as a phone that has never seen the project.
        Account.signOut()
        val other = otherPhone(context, tmp.newFolder("other"))
        runBlocking { Account.devSignIn() }
        refresh()
        assertEquals(listOf(id), other.ids())
        assertEquals("Trip", name(other, id))
        val record = other.syncRecord(id)!!
        assertEquals(1L, record.revision)
        // isDirty compares the record with the local modification time; a project that was just
        // pulled must not look like an unsent change.
        assertFalse(record.isDirty(other.modified(id)))
    }

    @Test
    fun aConflictKeepsBothCopiesAndSaysSo() {
        val id = store.create("Trip", "9:16", emptyList())
        refresh()
        // Another phone sends its revision first; this one has changed the project meanwhile.
        ServerApi(server.url, Account.token).putProject(id, 1, renamed(store.load(id), "Trip on the tablet"))
        // The pause gives the local rename a modification time later than the sync record, so the
        // project counts as changed here.
        Thread.sleep(20)
        store.rename(id, "Trip here")
        refresh()

        // This phone's work survives under a name built from sync_your_copy, while the original id
        // takes the server's version.
        val copy = context.getString(app.mcut.R.string.sync_your_copy, "Trip here")
        assertTrue(Sync.conflict)
        assertEquals(copy, Sync.conflictCopy)
        assertEquals(setOf("Trip on the tablet", copy), store.ids().map { name(store, it) }.toSet())
        // The original id now follows server revision 2.
        assertEquals(2L, store.syncRecord(id)!!.revision)
        // A second round uploads the copy as a new project, so the server holds both names.
        refresh()
        assertEquals(setOf("Trip on the tablet", copy), Account.api!!.projects().map { it.name }.toSet())

        show { ConflictBanner() }
        compose.onNodeWithText(context.getString(app.mcut.R.string.sync_conflict_named, copy)).assertExists()
        // Closing the banner clears the conflict flag.
        compose.onNodeWithTag("sync.conflictClose").performClick()
        assertFalse(Sync.conflict)
    }

    @Test
    fun aConflictWithTheProjectOpenMovesThisPhonesWorkToACopy() {
        val id = store.create("Trip", "9:16", emptyList())
        refresh()
        ServerApi(server.url, Account.token).putProject(id, 1, renamed(store.load(id), "Trip on the tablet"))
        // The editor holds the project open, so the conflict has to move its work to a copy
        // instead of overwriting it.
        val model = EditorModel(context, store, id)
        model.edit { it.addTextAt("Here", 0.0) }
        model.saveNow()
        // An empty block run on the store's dispatcher waits for the queued save to finish before
        // syncing.
        runBlocking(store.dispatcher) {}
        refresh()
        // Waits again for work that the refresh queued on the dispatcher, such as handing the
        // editor over to the copy.
        runBlocking(store.dispatcher) {}

        // The editor goes on with the copy, under its new name and with the text added here.
        val copy = context.getString(app.mcut.R.string.sync_your_copy, "Trip")
        assertEquals(copy, model.name)
        assertEquals(setOf("Trip on the tablet", copy), store.ids().map { name(store, it) }.toSet())
        // One clip: the text added here, now in the copy's project.
        assertEquals(1u, projectInfo(store.load(model.projectId)).clipCount)
        // Its history is the copy's: undoing the text keeps the copy's name.
        model.undo()
        assertEquals(copy, model.name)
        // Media added afterwards lands in the copy's folder and is read from there.
        File(ProjectAudio.folder(model.folder), "Take.m4a").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1))
        // missing() being empty shows that the relative Take.m4a path resolves inside the copy's
        // folder, where the file was written.
        model.edit { it.addMusic(ProjectAudio(File("Take.m4a"), 1.0).media, 0.0) }
        assertTrue(model.media.missing().isEmpty())
        model.close()
    }

    @Test
    fun aiResultsAndMediaRequestsAreNotedAndOnlyNewChangesAreFetched() {
        val project = Engine("Holiday cut", "9:16").use { it.projectJson() }
        val seeded = File(server.data, "users/dev/projects/ai-1.json")
        // Writes the server's stored file for ai-1 directly, with the given revision, as the AI
        // side would.
        fun seed(revision: Int) = seeded.apply { parentFile.mkdirs() }.writeText(JSONObject().put("name", "Holiday cut")
            .put("revision", revision).put("origin", "ai").put("finished", 1_700_000_000_000).put("message", "Cut to the beat")
            .put("client", "Claude").put("project", JSONObject(project)).toString())
        seed(3)
        File(server.data, "users/dev/requests/r1.json").apply { parentFile.mkdirs() }.writeText(JSONObject()
            .put("client", "Claude").put("hint", "beach photos").put("kind", "image").put("max_count", 3).toString())
        refresh()

        val record = store.syncRecord("ai-1")!!
        assertEquals(3L, record.revision)
        assertEquals(1_700_000_000_000, record.finished)
        assertEquals("Cut to the beat", record.message)
        assertEquals("Claude", record.client)
        assertFalse(record.seen)
        // The seeded request r1 becomes the current media request.
        assertEquals("r1", AiRequests.current!!.id)

        // Nothing changed on the server since: a project gone here is not fetched again ...
        store.delete("ai-1")
        refresh()
        assertFalse(store.exists("ai-1"))
        // ... until the AI changes it.
        seed(4)
        refresh()
        assertEquals(4L, store.syncRecord("ai-1")!!.revision)
    }

    @Test
    fun aProjectDeletedHereIsDeletedOnTheServer() {
        val id = store.create("Trip", "9:16", emptyList())
        refresh()
        // Sync.deleted gets the record before the store forgets it, so the delete can be sent to
        // the server.
        Sync.deleted(id, store.syncRecord(id))
        store.delete(id)
        // The delete reaches the server asynchronously, so the test polls until the list is empty.
        waitFor { Account.api!!.projects().isEmpty() }
        refresh()
        assertFalse(store.exists(id))
    }

    @Test
    fun aProjectDeletedOnAnotherDeviceLeavesHomeUnlessChangedHere() {
        val trip = store.create("Trip", "9:16", emptyList())
        val notes = store.create("Notes", "9:16", emptyList())
        refresh()
        show { HomeScreen(store, {}, {}, {}, {}) }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Trip").fetchSemanticsNodes().isNotEmpty() }
        // A second device signs in as the same dev user under the device name Tablet and gets its
        // own token.
        val tablet = ServerApi(server.url, ServerApi(server.url, null).devSignIn("dev", "Tablet").token)
        tablet.deleteProject(trip)
        tablet.deleteProject(notes)
        Thread.sleep(20)
        // The pause and rename make Notes changed here after its last sync, which is what keeps it
        // from the remote delete.
        store.rename(notes, "Notes here")
        refresh()

        // Trip, unchanged here, leaves Home.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Trip").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Notes here").assertExists()
        refresh()
        assertEquals(listOf("Notes here"), Account.api!!.projects().map { it.name })
        // The kept project went back to the server as a new project, so its revision starts again
        // at 1.
        assertEquals(1L, store.syncRecord(notes)!!.revision)
    }

    @Test
    fun syncRunsInTheBackgroundWhileTheAppIsStarted() {
        val id = store.create("Trip", "9:16", emptyList())
        Sync.active = true
        // Setting Sync.active starts background rounds, and the test polls until the first push is
        // recorded.
        waitFor { store.syncRecord(id)?.revision == 1L }
        Sync.active = false
        assertEquals(listOf(id), Account.api!!.projects().map { it.id })
        // No request was seeded, so there is no current media request.
        assertNull(AiRequests.current)
    }
}
