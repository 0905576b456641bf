/*
 * Checks where the AI settings screen stores its values and how AssistantSettings reads them back.
 * The API key goes trimmed into SecureStore under anthropicKey, while the model id and the
 * on-device switch go into the assistant shared preferences, and getKind combines them.
 * freshAssistant resets the settings before each test and is called again mid-test to reload what
 * was written.
 */
package app.mcut.ai

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import app.mcut.account.AiSettingsScreen
import app.mcut.account.SecureStore
import app.mcut.account.show
import app.mcut.editor.stringForKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The AI settings page: the API key, the model, the on-device switch. */
@RunWith(RobolectricTestRunner::class)
class AiSettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use fetches the same assistant preferences the settings code writes to.
     */
    private val prefs get() = context.getSharedPreferences("assistant", Context.MODE_PRIVATE)

    @Before
    fun setUp() = freshAssistant(context)

    @Test
    fun theKeyGoesToTheSecureStoreAndTheChoicesToThePreferences() {
        show { AiSettingsScreen(onBack = {}) }
        // The padded input checks trimming: what reaches the store is sk-test.
        compose.onNodeWithTag("ai.apiKey").performTextReplacement("  sk-test  ")
        assertEquals("sk-test", SecureStore(context).read("anthropicKey"))
        // Any non-default choice, so the click is sure to change the stored model.
        val other = AssistantSettings.choices.first { !it.isDefault }
        compose.onNodeWithText(stringForKey(context, other.titleKey)!!).performClick()
        assertEquals(other.id, prefs.getString("model", null))
        // With a key stored and a model chosen, the kind is Cloud carrying both.
        assertEquals(AssistantSettings.Kind.Cloud("sk-test", other.id), AssistantSettings.getKind())
        // The on-device model (the stand-in) can be downloaded, so its switch shows once checked.
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("ai.useOnDevice").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("ai.useOnDevice").performClick()
        assertEquals(true, prefs.getBoolean("onDevice", false))
        assertEquals(AssistantSettings.Kind.OnDevice, AssistantSettings.getKind())
    }

    @Test
    fun aBlankKeyIsDeletedAndAStoredModelNoLongerOfferedFallsBackToTheDefault() {
        SecureStore(context).write("anthropicKey", "sk-old")
        prefs.edit().putString("model", "claude-gone").commit()
        // Reloads from the values written above; the model id no longer offered resolves to
        // defaultModel.
        freshAssistant(context)
        assertEquals(AssistantSettings.defaultModel, AssistantSettings.model)
        // A whitespace-only key deletes the stored key instead of saving blanks, and apiKey
        // becomes null.
        AssistantSettings.saveApiKey("   ")
        assertNull(SecureStore(context).read("anthropicKey"))
        assertNull(AssistantSettings.apiKey)
    }
}
