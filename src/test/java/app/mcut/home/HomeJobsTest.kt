/*
 * Runs MainActivity's Home screen end to end under Robolectric. It covers the drafts list, AI
 * projects, new projects from the gallery, templates, draft actions, the record sheet and AI media
 * requests. A rule ordered before the compose rule wipes the projects folder before the activity
 * starts. setUp then grants media permissions and installs gallery rows with one photo and one
 * clip. Tests create drafts directly in ProjectStore and call changed so Home reloads, then wait
 * on tagged nodes for up to WAIT.
 */
package app.mcut.home

import android.Manifest
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import app.mcut.MainActivity
import app.mcut.ProjectStore
import app.mcut.R
import app.mcut.SyncRecord
import app.mcut.account.Account
import app.mcut.account.ServerApi.MediaRequest
import app.mcut.ai.AiRequests
import app.mcut.picker.GalleryRows
import app.mcut.picker.GalleryRows.Companion.projectMedia
import app.mcut.server.StandInServer
import java.io.File
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import uniffi.mcut_ffi.NewMedia
import uniffi.mcut_ffi.projectInfo

/** Each Home job, started from Home with a photo and a clip in the gallery. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeJobsTest {
    /** Before the activity starts: no projects, and no drafts list left from the test before. */
    @get:Rule(order = 0) val clean = object : ExternalResource() {
        // Runs before the activity starts, since order 0 comes ahead of the compose rule.
        override fun before() {
            val store = ProjectStore.get(ApplicationProvider.getApplicationContext())
            // Runs on the store's dispatcher, deletes every project folder, then asks for drafts
            // so the list is read from the now empty folder.
            runBlocking(store.dispatcher) { store.folder("").deleteRecursively(); store.drafts("en") }
        }
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private lateinit var store: ProjectStore
    private lateinit var media: GalleryRows.Media

    @Before
    fun setUp() {
        store = ProjectStore.get(compose.activity)
        // The gallery rows are read only with these media permissions granted.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // install returns the photo and clip URIs that the tests compare against.
        media = GalleryRows.install(compose.activity)
    }

    /**
     * A picked photo, 40 by 30, with no duration.
     */
    private fun photo() = NewMedia("image", "photos", media.photo.toString(), 0.0, 40u, 30u, false)

    /**
     * changed makes Home reload its list, so the new draft shows up.
     */
    private fun draft(name: String): String = store.create(name, "9:16", listOf(photo())).also { store.changed() }

    /**
     * Waits until exactly count nodes carry the tag; a count of 0 waits for the tag to disappear.
     */
    private fun waitFor(tag: String, count: Int = 1) =
        compose.waitUntil(WAIT) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().size == count }

    private fun name(id: String) = projectInfo(store.load(id)).name

    private fun pickAndAdd(vararg positions: Int) {
        // Both gallery items must be listed before positions can index into them.
        waitFor("picker.item", 2)
        positions.forEach { compose.onAllNodesWithTag("picker.item")[it].performClick() }
        compose.onNodeWithTag("picker.add").performClick()
    }

    @Test
    fun listsDraftsWithLengthAndSaveDate() {
        draft("Trip")
        compose.waitUntil(WAIT) { compose.onAllNodesWithText("Trip").fetchSemanticsNodes().isNotEmpty() }
        // Drafts are requested with the device locale, so the labels match what Home shows.
        val shown = store.drafts(Locale.getDefault().toLanguageTag()).single()
        compose.onNodeWithText(shown.durationLabel).assertExists()
        compose.onNodeWithText(shown.savedLabel).assertExists()
    }

    @Test
    fun withoutDraftsShowsTheHint() {
        store.changed()
        waitFor("home.noDrafts")
    }

    @Test
    fun aiProjectStaysHiddenWhenSignedOut() {
        draft("Trip")
        // A sync record with finished set makes this draft an AI project. While signed out,
        // neither it nor an AI section may appear.
        store.saveSyncRecord(draft("From AI"), SyncRecord(revision = 1, finished = 1L))
        store.changed()
        waitFor("draft.card")
        assertTrue(compose.onAllNodesWithText("From AI").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithTag("home.aiProjects").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun signedInListsAiProjectsWithTheNewBadge() {
        StandInServer(File(compose.activity.cacheDir, "server")).use { server ->
            Account.changeServer(server.url)
            runBlocking { Account.devSignIn() }
            try {
                draft("Trip")
                // Synced as it was pulled, so the sync trip that signing in starts leaves it as it is.
                val ai = draft("From AI")
                // synced is set to the draft's own modified time, so signing in finds nothing to
                // push or pull for it.
                store.saveSyncRecord(ai, SyncRecord(revision = 1, synced = store.modified(ai), finished = 1L))
                store.changed()
                waitFor("ai.card")
                compose.onNodeWithText("From AI").assertExists()
                compose.onNodeWithText("New").assertExists()
                // The card opens the AI project's screen.
                compose.onNodeWithTag("ai.card").performClick()
                // Home's new project button disappears once the AI project screen opens.
                waitFor("home.newProject", 0)
                waitFor("ai.edit")
            } finally {
                // Signing out in finally keeps the signed-in state from carrying into later tests.
                Account.signOut()
            }
        }
    }

    @Test
    fun opensADraftInTheEditor() {
        draft("Trip")
        waitFor("draft.card")
        compose.onNodeWithTag("draft.card").performClick()
        waitFor("home.newProject", 0)
        waitFor("editor.close")
    }

    @Test
    fun newProjectFromTheGalleryKeepsThePickOrder() {
        compose.onNodeWithTag("home.newProject").performClick()
        // The clip was added last, so it is listed first.
        pickAndAdd(0, 1)
        // Waits for the store to hold exactly one project.
        compose.waitUntil(WAIT) { store.ids().size == 1 }
        val added = projectMedia(store, store.ids().single())
        // The order comes from the taps, clip then photo, not from the order the items were added
        // to the gallery.
        assertEquals(listOf(media.clip.toString(), media.photo.toString()), added.map { it.getString("reference") })
        // The widths come from the gallery rows: the clip first, then the photo.
        assertEquals(listOf(1080, 40), added.map { it.getInt("width") })
        // The clip's duration, 4.0 s, within 1 ms.
        assertEquals(4.0, added[0].getDouble("duration"), 0.001)
        waitFor("editor.close")
    }

    @Test
    fun projectThatCannotBeWrittenShowsTheFailureOnThePicker() {
        // A file where the projects folder belongs: the new project can't be saved.
        val root = store.folder("").apply { writeText("") }
        try {
            compose.onNodeWithTag("home.newProject").performClick()
            pickAndAdd(1)
            waitFor("home.createFailed")
            // The picker stays open, showing the failure.
            compose.onNodeWithTag("picker.grid").assertExists()
        } finally {
            // Deleting the file lets later tests create the folder again.
            root.delete()
        }
    }

    @Test
    fun anUnreadablePickAddsNothingAndLeavesTheSelectionWithAWarning() {
        // The photo's file holds plain text, so reading it as an image fails.
        File(compose.activity.cacheDir, "photo.png").writeText("not a photo")
        compose.onNodeWithTag("home.newProject").performClick()
        pickAndAdd(0, 1)
        compose.waitUntil(WAIT) { compose.onAllNodesWithText(compose.activity.getString(R.string.home_add_failed)).fetchSemanticsNodes().isNotEmpty() }
        // The clip stays picked for a retry; the photo left the selection.
        compose.onNodeWithText("Add 1").assertExists()
        assertTrue(store.ids().isEmpty())
    }

    @Test
    fun anEditAutosavedBeforeLeavingCanBeUndoneWhenTheDraftOpensAgain() {
        draft("Trip")
        waitFor("draft.card")
        compose.onNodeWithTag("draft.card").performClick()
        waitFor("editor.close")
        // Tapping the timeline at this point selects a clip, which brings up the clip tools.
        compose.onNodeWithTag("editor.timeline").performTouchInput { click(Offset(250f, 50f)) }
        compose.onNodeWithTag("tool.clip.duplicate", useUnmergedTree = true).performScrollTo().performClick()
        // The autosave writes the project a moment after the edit; then the editor is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        compose.onNodeWithTag("editor.close").performClick()
        // Waits on the store's dispatcher before Home's list is used again.
        runBlocking(store.dispatcher) {}
        waitFor("draft.card")
        compose.onNodeWithTag("draft.card").performClick()
        waitFor("editor.close")
        // Undo is enabled, so the history saved with the project came back with it.
        compose.onNodeWithTag("editor.undo").assertIsEnabled()
    }

    @Test
    fun fillsACopyOfATemplateDraft() {
        val template = draft("Template")
        // Its one clip becomes a slot to fill.
        val file = File(store.folder(template), "project.json")
        // Marks the first clip in project.json as a slot by editing the file directly.
        file.writeText(JSONObject(file.readText()).apply { getJSONArray("clips").getJSONObject(0).put("slot", true) }.toString())
        store.changed()
        // Home must count one slot before the card is long-pressed.
        compose.waitUntil(WAIT) { store.drafts("en").single().templateSlots == 1 }
        waitFor("draft.card")
        compose.onNodeWithTag("draft.card").performTouchInput { longClick() }
        compose.onNodeWithTag("template.use").performClick()
        // One slot: the second pick is refused.
        waitFor("picker.item", 2)
        compose.onAllNodesWithTag("picker.item")[0].performClick()
        compose.onAllNodesWithTag("picker.item")[1].performClick()
        // The second tap was refused, so the button still reads Add 1.
        compose.onNodeWithText("Add 1").performClick()
        // The editor opens once the filled copy is saved.
        waitFor("editor.close")
        val copy = store.ids().single { it != template }
        // The copy takes the template's name with " copy" added.
        assertEquals("Template copy", name(copy))
        assertTrue(projectMedia(store, copy).any { it.getString("reference") == media.clip.toString() })
        // Filling the copy leaves the template's own media untouched.
        assertFalse(projectMedia(store, template).any { it.getString("reference") == media.clip.toString() })
    }

    @Test
    fun renamesDuplicatesAndDeletesADraft() {
        val id = draft("Trip")
        waitFor("draft.card")
        compose.onNodeWithTag("draft.card").performTouchInput { longClick() }
        compose.onNodeWithTag("draft.rename").performClick()
        // Leading and trailing spaces are trimmed on save, which leaves Beach.
        compose.onNodeWithTag("draft.renameField").performTextReplacement("  Beach ")
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(WAIT) { name(id) == "Beach" }

        compose.onNodeWithTag("draft.card").performTouchInput { longClick() }
        compose.onNodeWithTag("draft.duplicate").performClick()
        // Duplicating names the copy by adding " copy" to the name.
        compose.waitUntil(WAIT) { store.ids().any { it != id && name(it) == "Beach copy" } }
        val copy = store.ids().single { it != id }

        // The copy is newer, so the original is the second card.
        waitFor("draft.card", 2)
        compose.onAllNodesWithTag("draft.card")[1].performTouchInput { longClick() }
        compose.onNodeWithTag("draft.delete").performClick()
        compose.onNodeWithTag("draft.confirmDelete").performClick()
        // Only the copy remains.
        compose.waitUntil(WAIT) { store.ids() == listOf(copy) }
    }

    @Test
    fun recordButtonOpensTheRecordSheetAndBackClosesIt() {
        compose.onNodeWithTag("home.record").performClick()
        waitFor("record.screen")
        // Back closes the record sheet without finishing the activity.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("record.screen", 0)
        assertFalse(compose.activity.isFinishing)
    }

    @Test
    fun aiRequestOpensTheGiveDoorForItsKind() {
        // One open request for video with a limit of 1.
        AiRequests.changed(listOf(MediaRequest("r1", "Claude", "", "video", 1, null, "open")))
        try {
            compose.onNodeWithTag("ai.chooseMedia").performClick()
            // Only clips, with the request's limit and nothing to add or record.
            waitFor("picker.item", 1)
            compose.onNodeWithText("You can give up to 1").assertExists()
            compose.onNodeWithTag("picker.item").performClick()
            compose.onNodeWithTag("picker.giveToAi").assertExists()
            assertTrue(compose.onAllNodesWithTag("picker.add").fetchSemanticsNodes().isEmpty())
            assertTrue(compose.onAllNodesWithTag("picker.record").fetchSemanticsNodes().isEmpty())
            compose.onNodeWithTag("picker.close").performClick()
            compose.onNodeWithTag("ai.later").performClick()
            waitFor("ai.chooseMedia", 0)
        } finally {
            // Clearing in finally keeps the request from leaking into later tests.
            AiRequests.clear()
        }
    }

    private companion object {
        /**
         * Ten seconds in milliseconds, used by every waitUntil.
         */
        const val WAIT = 10_000L
    }
}
