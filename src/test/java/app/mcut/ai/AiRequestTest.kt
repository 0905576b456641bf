/*
 * Drives the AI media-request flow end to end under Robolectric against a StandInServer seeded in
 * a temporary folder. Each test starts the same way: the dev account signs in, gallery rows are
 * installed, media read permissions are granted, and AiRequests is polled so the seeded request is
 * already current. Tests then act through Compose test tags. They check the in-memory state, such
 * as AiRequests.current and GiveToAi's counters, and also the server's files under users/dev,
 * which request() reads back as JSON.
 */
package app.mcut.ai

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.mcut.R
import app.mcut.account.Account
import app.mcut.account.Sync
import app.mcut.account.freshAccount
import app.mcut.account.show
import app.mcut.picker.GalleryItem
import app.mcut.picker.GalleryRows
import app.mcut.picker.PickerScreen
import app.mcut.server.StandInServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The AI's media requests, and media given to the AI from the picker, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiRequestTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The server's data folder; request() reads the stored request from it, so assertions see what
     * the server wrote rather than what the screen shows.
     */
    private lateinit var data: File
    private lateinit var server: StandInServer
    private lateinit var gallery: GalleryRows.Media

    @Before
    fun setUp() {
        data = tmp.newFolder("server")
        server = seededServer(data)
        freshAccount(context, server)
        // Run to completion before the gallery and requests are set up, so every later step works
        // with a signed-in account.
        runBlocking { Account.devSignIn() }
        gallery = GalleryRows.install(context)
        // Both read permissions are granted before any screen is shown.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // Clearing first drops request state kept from an earlier test, and the poll then makes
        // the seeded open request current for this one.
        AiRequests.clear()
        runBlocking { AiRequests.poll() }
    }

    @After
    fun tearDown() {
        // Sync.active is switched off here so the flag does not carry over into the next test.
        Sync.active = false
        server.close()
    }

    /**
     * Parsed again on every call, so each assertion sees the server's latest write.
     */
    private fun request() = JSONObject(File(data, "users/dev/requests/$REQUEST.json").readText())

    /**
     * Waits until exactly n nodes carry the tag, so n = 2 waits for both picker items; it fails
     * once WAIT ms pass.
     */
    private fun waitFor(tag: String, n: Int = 1) =
        compose.waitUntil(WAIT) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().size == n }

    private fun click(tag: String) = compose.onNodeWithTag(tag).performClick()

    @Test
    fun choosingPhotosCopiesThemUpAndFulfilsTheRequest() {
        show { AiRequestPresenter(enabled = true) }
        compose.onNodeWithText(context.getString(R.string.ai_request_title_photos, "Claude")).assertExists()
        click("ai.chooseMedia")
        // The picker offers the photos only, as the request asks.
        waitFor("picker.item")
        click("picker.item")
        click("picker.giveToAi")
        // The flow counts as finished once no request is current, and only then are the server's
        // files checked.
        compose.waitUntil(WAIT) { AiRequests.current == null }
        assertEquals("fulfilled", request().getString("status"))
        assertEquals("photo.jpg", request().getJSONArray("names").getString(0))
        assertEquals(listOf("photo.jpg"), Account.api!!.media().map { it.name })
    }

    @Test
    fun declineAnswersTheServerAndLaterOnlyPutsTheRequestAwayHere() {
        show { AiRequestPresenter(enabled = true) }
        // Later clears the request locally only, which the open status below confirms.
        click("ai.later")
        assertNull(AiRequests.current)
        assertEquals("open", request().getString("status"))
        // Next session: the request is back, and declining answers it.
        AiRequests.clear()
        runBlocking { AiRequests.poll() }
        waitFor("ai.decline")
        click("ai.decline")
        compose.waitUntil(WAIT) { AiRequests.current == null }
        assertEquals("declined", request().getString("status"))
    }

    @Test
    fun mediaGivenFromThePickerGoesUpWithItsProgressCard() {
        var closed = false
        show { PickerScreen(onClose = { closed = true }, onAdd = {}) }
        // Two picker items must show before the one described as Photo is chosen.
        waitFor("picker.item", 2)
        compose.onNode(hasTestTag("picker.item") and hasContentDescription("Photo")).performClick()
        click("picker.giveToAi")
        compose.waitUntil(WAIT) {
            compose.onAllNodesWithText(context.getString(R.string.ai_uploaded, "1")).fetchSemanticsNodes().isNotEmpty()
        }
        // The single uploaded copy records the photo's gallery Uri as its localId.
        assertEquals(gallery.photo.toString(), Account.api!!.media().single().localId)
        click("sheet.done")
        assertTrue(closed)
    }

    @Test
    fun withoutAnAccountEveryItemFailsAsSignedOut() {
        // With no account, running GiveToAi over one item still ends done, with that item failed,
        // the error.signed_out reason and no uploaded names.
        Account.signOut()
        val ai = GiveToAi(context)
        runBlocking { ai.run(listOf(GalleryItem(1, gallery.photo, false, 0.0))) }
        assertTrue(ai.done)
        assertEquals(1, ai.failedCount)
        assertEquals("error.signed_out", ai.reason)
        assertTrue(ai.names.isEmpty())
    }

    private companion object {
        /**
         * Ten seconds, the ceiling on each waitUntil in these tests.
         */
        const val WAIT = 10_000L
    }
}
