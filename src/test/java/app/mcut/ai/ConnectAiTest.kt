/*
 * Exercises the Connect AI screen against a seeded StandInServer, with the dev account signed in
 * before each test. It covers creating an MCP connection, copying its token and the server url to
 * the clipboard, and disconnecting. It also covers the leave prompt shown while the token is still
 * uncopied, and deleting the media copies kept on the server. Each screen step is checked against
 * the server's stored state, read either through connections.json or through Account.api.
 */
package app.mcut.ai

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.mcut.R
import app.mcut.account.Account
import app.mcut.account.Sync
import app.mcut.account.freshAccount
import app.mcut.account.show
import app.mcut.server.StandInServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Connect AI (Home's sparkles): the MCP connections and the AI copies, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ConnectAiTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var data: File
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        data = tmp.newFolder("server")
        server = seededServer(data)
        freshAccount(context, server)
        runBlocking { Account.devSignIn() }
    }

    @After
    fun tearDown() {
        Sync.active = false
        server.close()
    }

    /**
     * How many nodes carry the tag right now.
     */
    private fun count(tag: String) = compose.onAllNodesWithTag(tag).fetchSemanticsNodes().size

    private fun waitFor(tag: String, n: Int = 1) = compose.waitUntil(WAIT) { count(tag) == n }

    private fun click(tag: String) = compose.onNodeWithTag(tag).performClick()

    /**
     * Starts from the empty list, creates one connection, and waits until the copy-token button
     * for it shows.
     */
    private fun createConnection() {
        waitFor("ai.noConnections")
        click("ai.createConnection")
        waitFor("ai.copyToken")
    }

    @Test
    fun aNewConnectionShowsItsTokenOnceForCopyingAndCanBeDisconnected() {
        show { ConnectAiScreen(onBack = {}) }
        createConnection()
        // The first stored connection, which must carry the default label and the token the copy
        // button puts on the clipboard.
        val stored = JSONArray(File(data, "users/dev/connections.json").readText()).getJSONObject(0)
        assertEquals(context.getString(R.string.ai_connection_default), stored.getString("label"))
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        click("ai.copyToken")
        // The clipboard's first item must hold exactly the stored token.
        assertEquals(stored.getString("token"), clipboard.primaryClip!!.getItemAt(0).text.toString())
        click("ai.copyUrl")
        // The url copied is the server's own url.
        assertEquals(server.url, clipboard.primaryClip!!.getItemAt(0).text.toString())
        click("ai.disconnect")
        // Disconnect needs a confirm; afterwards the empty state returns and the server lists no
        // connections.
        click("ai.disconnectConfirm")
        waitFor("ai.noConnections")
        assertTrue(Account.api!!.connections().isEmpty())
    }

    @Test
    fun leavingBeforeTheTokenIsCopiedAsksFirstAndNotAfterwards() {
        var left = 0
        show { ConnectAiScreen(onBack = { left++ }) }
        createConnection()
        // Back before copying is held: onBack is not called until the leave dialog is confirmed.
        click("settings.back")
        assertEquals(0, left)
        click("ai.tokenLeave")
        assertEquals(1, left)
        // Once the token has been copied, back leaves at once and no leave dialog appears.
        click("ai.copyToken")
        click("settings.back")
        assertEquals(2, left)
        assertEquals(0, count("ai.tokenLeave"))
    }

    @Test
    fun copiesAreDeletedOneAtATimeOrAllAtOnce() {
        val api = Account.api!!
        // Thirty-two zero bytes are enough content for each upload.
        val file = tmp.newFile("copy.jpg").apply { writeBytes(ByteArray(32)) }
        // Three copies named a, b and c, all under the same content Uri.
        for (name in listOf("a.jpg", "b.jpg", "c.jpg")) api.putMedia(name, "content://media/external/images/media/1", file)
        show { ConnectAiScreen(onBack = {}) }
        waitFor("ai.copyDelete", 3)
        // Deleting the first row removes a.jpg, and the server keeps b and c in order.
        compose.onAllNodesWithTag("ai.copyDelete")[0].performClick()
        waitFor("ai.copyDelete", 2)
        assertEquals(listOf("b.jpg", "c.jpg"), api.media().map { it.name })
        click("ai.copiesDeleteAll")
        click("ai.copiesDeleteAllConfirm")
        waitFor("ai.copyDelete", 0)
        assertTrue(api.media().isEmpty())
        assertEquals(1, compose.onAllNodesWithText(context.getString(R.string.ai_copies_none)).fetchSemanticsNodes().size)
    }

    @Test
    fun aCopyAlreadyGoneFromTheServerLeavesTheListWithoutAFailure() {
        val api = Account.api!!
        api.putMedia("a.jpg", "content://media/external/images/media/1", tmp.newFile("a.jpg").apply { writeBytes(ByteArray(8)) })
        show { ConnectAiScreen(onBack = {}) }
        waitFor("ai.copyDelete")
        // Removed behind the screen's back, so the row's delete then meets a copy that is already
        // gone.
        api.deleteMedia("a.jpg")
        click("ai.copyDelete")
        waitFor("ai.copyDelete", 0)
        // A 404 would read as a server problem under the list.
        assertEquals(0, compose.onAllNodesWithText(context.getString(R.string.error_server)).fetchSemanticsNodes().size)
        // The list still empties and shows the none message once.
        assertEquals(1, compose.onAllNodesWithText(context.getString(R.string.ai_copies_none)).fetchSemanticsNodes().size)
    }

    private companion object {
        const val WAIT = 10_000L
    }
}
