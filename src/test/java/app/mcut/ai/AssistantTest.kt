/*
 * Runs the editor's assistant sheet over a real Engine, both for the cloud model and for the
 * on-device model. In setUp, the StandInServer's url is written as the assistant endpoint before
 * freshAssistant reloads the settings, so the cloud model talks to this server. open() shows
 * AssistantSheet and captures the AssistantChat it builds, so tests can read its lines and working
 * flag. The chat's change callback counts edits in changes. Each test types a prompt, waits for
 * the turn to end, and then checks the lines, the consent flag and the engine's project JSON.
 */
package app.mcut.ai

import android.content.Context
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import app.mcut.ProjectStore
import app.mcut.account.show
import app.mcut.editor.EditorView
import app.mcut.server.StandInServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uniffi.mcut_ffi.Engine

/** The editor's assistant: the cloud model against the stand-in Messages API, and the on-device model. */
@RunWith(RobolectricTestRunner::class)
class AssistantTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * One engine per test instance, closed in tearDown together with the server.
     */
    private val engine = Engine("Trip", "9:16")
    private lateinit var server: StandInServer
    /**
     * Incremented by the chat's change callback each time it reports an edit.
     */
    private var changes = 0

    @Before
    fun setUp() {
        server = StandInServer(tmp.newFolder("server"))
        // Written before freshAssistant so the reloaded settings point the cloud model at this
        // server.
        context.getSharedPreferences("assistant", Context.MODE_PRIVATE).edit().putString("endpoint", server.url).commit()
        freshAssistant(context)
    }

    @After
    fun tearDown() {
        engine.close()
        server.close()
    }

    /**
     * Clip count read from the engine's project JSON, used to tell whether an on-device reply was
     * applied.
     */
    private fun clips() = JSONObject(engine.projectJson()).getJSONArray("clips").length()

    /** The sheet over a conversation of [kind], run in a scope of the composition. */
    private fun open(kind: AssistantSettings.Kind): AssistantChat {
        // Filled in from inside the composition; remember keeps one chat across recompositions,
        // and the scope it runs in belongs to the composition.
        var chat: AssistantChat? = null
        show {
            val scope = rememberCoroutineScope()
            AssistantSheet(remember { AssistantChat(context, kind, engine, scope) { changes++ }.also { chat = it } })
        }
        compose.waitForIdle()
        // The sheet has been composed by now, so the captured chat is set.
        return chat!!
    }

    /** Types [text] into the sheet's prompt and sends it. */
    private fun ask(text: String) {
        compose.onNodeWithTag("ai.prompt").performTextReplacement(text)
        compose.onNodeWithTag("ai.send").performClick()
    }

    @Test
    fun theCloudModelAsksConsentFirstThenRunsTheToolItCallsThroughTheEngine() {
        val chat = open(AssistantSettings.Kind.Cloud("sk-test", AssistantSettings.model))
        val tool = JSONArray(engine.assistantTools()).getJSONObject(0).getString("name")
        ask("Please use $tool {}")
        // Nothing is sent before consent: the prompt has not yet become a line.
        assertEquals(0, chat.lines.size)
        compose.onNodeWithTag("ai.consentAllow").performClick()
        // The turn is over once working is false and more than the prompt line exists.
        compose.waitUntil(WAIT) { !chat.working && chat.lines.size > 1 }
        assertTrue(AssistantSettings.consented)
        // The first two lines are the prompt and then a line naming the tool the model called.
        assertEquals(listOf("Please use $tool {}", "Using $tool."), chat.lines.take(2).map { it.text })
        // The tool's result went back to the model, which answered with it.
        assertTrue(chat.lines.last().text.startsWith("Done: ") || chat.lines.last().text.startsWith("That failed: "))
        assertTrue(changes > 0)
        // Consent is asked once.
        ask("And again")
        // With consent now stored, the second prompt runs without the consent step and the lines
        // grow past four.
        compose.waitUntil(WAIT) { !chat.working && chat.lines.size > 4 }
    }

    @Test
    fun theOnDeviceModelIsFetchedThenItsReplyIsAppliedByTheEngine() {
        val chat = open(AssistantSettings.Kind.OnDevice)
        compose.onNodeWithTag("ai.onDevice").assertExists()
        // The on-device prompt is a JSON list of tool calls; the engine applies it, which the
        // single clip and the single change below confirm.
        ask("""[{"tool": "text.add", "at": 1}]""")
        compose.waitUntil(WAIT) { !chat.working }
        assertEquals(3, OnDeviceModel.status)
        assertEquals(1, clips())
        assertEquals(1, changes)
        // Two lines with the same JSON: the prompt and then the model's reply.
        assertEquals(listOf("""[{"tool": "text.add", "at": 1}]""", """[{"tool": "text.add", "at": 1}]"""), chat.lines.map { it.text })
    }

    @Test
    fun inAFreshProcessTheEditorChecksTheChosenOnDeviceModelForItsAssistant() {
        // Nothing checked yet, and no key stored.
        OnDeviceModel.status = 0
        // Only the on-device choice is stored, and the editor's assistant button must still open
        // the on-device sheet.
        AssistantSettings.keepOnDevice(true)
        val store = ProjectStore.get(context)
        show { EditorView(store, store.create("Trip", "9:16", emptyList()), onClose = {}) }
        // useUnmergedTree reaches the tag inside the merged dock button.
        compose.waitUntil(WAIT) { compose.onAllNodesWithTag("tool.ai.assistant", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("tool.ai.assistant", useUnmergedTree = true).performClick()
        compose.onNodeWithTag("ai.onDevice").assertExists()
    }

    @Test
    fun aRefusedKeyEndsTheTurnWithAnErrorLineAndKeepsNothing() {
        // Consent is given up front so the turn goes straight to the server.
        AssistantSettings.allowCloud()
        // The single-space key is the one the server refuses here.
        val chat = open(AssistantSettings.Kind.Cloud(" ", AssistantSettings.model))
        ask("Hello")
        compose.waitUntil(WAIT) { !chat.working }
        // The turn ends with an Error line whose detail is the key-rejected string.
        assertEquals(AssistantLine.Who.Error, chat.lines.last().who)
        assertEquals(context.getString(app.mcut.R.string.error_key_rejected), chat.lines.last().detail)
    }

    private companion object {
        const val WAIT = 10_000L
    }
}
