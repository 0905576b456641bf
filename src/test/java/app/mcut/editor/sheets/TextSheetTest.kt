package app.mcut.editor.sheets

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.mcut.generated.ToolId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uniffi.mcut_ffi.WordRecord

/** The text sheet: a text added at the playhead and styled, its edit saved on close; caption lines styled together. */
@RunWith(RobolectricTestRunner::class)
class TextSheetTest : SheetTest() {
    @Test
    fun textSheetAddsAStyledTextAndSavesTheEditWhenItCloses() {
        host.open().openSheet(ToolId.AddText)
        compose.onNodeWithTag("text.field").performTextInput("Hello")
        // The first style change adds the clip with that style.
        compose.onNodeWithTag("textPreset.box").performClick()
        val text = host.clips("text").single()
        host.model.engine.textDetail(text)!!.run {
            assertEquals("Hello", this.text)
            assertEquals("box", style.preset)
            // Sizes are fractions of the normal size, as the sheet shows them in percent.
            assertEquals(1f, style.size)
        }
        compose.onNodeWithTag("textPreset.box").assertIsSelected()
        compose.onNodeWithTag("text.bold").performClick()
        host.slide("textSize", 1.5f)
        compose.onNodeWithTag("text.field").performTextReplacement("Hello there")
        compose.onNodeWithTag("sheet.done").performClick()
        assertNull(host.model.sheet)

        host.reopen().use { stored ->
            val detail = stored.textDetail(text)!!
            assertEquals("Hello there", detail.text)
            assertEquals("box", detail.style.preset)
            assertTrue(detail.style.bold)
            assertEquals(1.5f, detail.style.size, 1e-6f)
        }
    }

    @Test
    fun captionStyleGoesToEveryLineAndATranslationOfNoKnownLanguageChangesNothing() {
        host.prepare { it.addCaptions(listOf(WordRecord("Hello", 0.0, 0.5), WordRecord("world", 2.0, 2.5)), "classic") }
        val (first, second) = host.open().clips("text")
        host.openSheet(ToolId.SetText, first)
        compose.onNodeWithTag("text.bold").performClick()
        assertTrue(host.model.engine.textDetail(second)!!.style.bold)

        // The system names no language for these lines here, so there is nothing to translate from.
        compose.onNodeWithTag("captions.translate").performScrollTo().performClick()
        host.settle { compose.onAllNodesWithTag("captions.translateFailed").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("Hello", "world"), host.model.engine.captionLines().map { it.text })
        host.reopen().use { stored -> assertTrue(stored.textDetail(second)!!.style.bold) }
    }
}
