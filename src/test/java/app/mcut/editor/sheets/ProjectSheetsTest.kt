/*
 * Checks the project-wide format and background sheets. Each tap must change the live engine and
 * must survive a save and reopen through SheetHost. The background test taps a palette swatch by
 * index, compares it with the same palette entry, then switches to blur.
 */
package app.mcut.editor.sheets

import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import app.mcut.generated.ToolId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uniffi.mcut_ffi.backgroundPalette
import uniffi.mcut_ffi.sameColor

/** The project's own sheets: format and background. */
@RunWith(RobolectricTestRunner::class)
class ProjectSheetsTest : SheetTest() {
    @Test
    fun formatSheetSetsTheAspect() {
        host.open().openSheet(ToolId.SetAspect)
        compose.onNodeWithTag("aspect.1x1").performClick()
        assertEquals("1:1", host.model.engine.aspect())

        host.reopen().use { stored -> assertEquals("1:1", stored.aspect()) }
    }

    @Test
    fun backgroundSheetSetsAColourThenTheBlur() {
        host.open().openSheet(ToolId.SetBackground)
        // The tiles are expected in palette order, so the third background.color tile shows this
        // third entry.
        val swatch = backgroundPalette()[2]
        compose.onAllNodesWithTag("background.color")[2].performClick()
        host.model.engine.background().run {
            assertEquals("color", kind)
            assertTrue(sameColor(color!!, swatch))
        }
        host.reopen().use { stored -> assertTrue(sameColor(stored.background().color!!, swatch)) }

        compose.onNodeWithTag("background.blur").performClick()
        // After the blur tap only the stored kind is checked, not the colour.
        host.reopen().use { stored -> assertEquals("blur", stored.background().kind) }
    }
}
