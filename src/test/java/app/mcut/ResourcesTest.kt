package app.mcut

import android.content.Context
import android.util.TypedValue
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The resource apk that the build links answers R.java's ids. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun resolvesStringColourAndThemeByRJavaIds() {
        assertEquals("mcut", context.getString(R.string.app_name))
        assertEquals(0xFFCDFB45.toInt(), context.getColor(R.color.accent))

        val theme = context.resources.newTheme().apply { applyStyle(R.style.Theme_Mcut, true) }
        val value = TypedValue()
        assertTrue(theme.resolveAttribute(android.R.attr.windowBackground, value, true))
        assertEquals(R.color.background, value.resourceId)
        // The AppCompat parent comes from the library's resources linked into the same apk.
        assertTrue(theme.resolveAttribute(androidx.appcompat.R.attr.windowActionBar, value, false))
        assertEquals(0, value.data)
    }
}
