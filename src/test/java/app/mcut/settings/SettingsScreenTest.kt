/*
 * Tests the settings page and the language page. The settings page shows the current language and
 * captions-engine values and reports each navigation click through its own callback. The language
 * page pins a language in AppCompatDelegate's application locales, and its system entry clears
 * them again.
 */
package app.mcut.settings

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onChild
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun theSettingsPageShowsItsValuesAndOpensEachPage() {
        val opened = mutableListOf<String>()
        CaptionsEngine.choose("whisper", null)
        show {
            SettingsScreen(onBack = { opened += "back" }, onLanguage = { opened += "language" },
                onCaptionsEngine = { opened += "captions" }, onPhase0 = { opened += "dev" },
                onAccount = { opened += "account" }, onAi = { opened += "ai" })
        }
        // With no language pinned, the language row reads "System default".
        rule.onNodeWithTag("settings.language").onChild().assertTextContains("System default")
        rule.onNodeWithTag("settings.captionsEngine").onChild().assertTextContains(CaptionsEngine.engineTitle(
            ApplicationProvider.getApplicationContext(), "whisper"))
        rule.onNodeWithTag("settings.language").performClick()
        rule.onNodeWithTag("settings.ai").performClick()
        rule.onNodeWithTag("settings.captionsEngine").performClick()
        rule.onNodeWithTag("settings.back").performClick()
        // The callbacks must fire in click order. onPhase0 and onAccount are never clicked, so
        // they must not appear.
        assertEquals(listOf("language", "ai", "captions", "back"), opened)
        CaptionsEngine.choose(CaptionsEngine.SYSTEM, null)
    }

    @Test
    fun choosingALanguagePinsItAndTheSystemEntryReleasesIt() {
        show { LanguageScreen(onBack = {}) }
        // onNodeWithTag needs exactly one node with this tag, and choosing it must pin "en".
        rule.onNodeWithTag("language.option").performClick()
        // The test waits for idle so the locale change is applied before it is read.
        rule.waitForIdle()
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals("en", AppLanguage.current()?.code)
        rule.onNodeWithTag("language.system").performClick()
        rule.waitForIdle()
        assertNull(AppLanguage.current())
        // An empty tag list means no language is pinned, so the app follows the system.
        assertEquals("", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }
}
