/*
 * Compose UI tests run MainActivity under Robolectric with GalleryRows installed before each test,
 * and each test opens the picker from Home by tag. Permission state comes from the shadow
 * application's grants, and each test reads the picker's requests from the shadow activity's last
 * requested permission. The denied test feeds the result back by hand, follows the settings
 * intent, grants access and drives the lifecycle to RESUMED so the picker reads access again. Item
 * counts are polled through waitFor, because the grid fills asynchronously.
 */
package app.mcut.picker

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import app.mcut.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The gallery picker opened from Home's "New project": access states and tabs. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickerTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() {
        // The provider and its two rows must exist before any test opens the picker, which each
        // test does only after this.
        GalleryRows.install(compose.activity)
    }

    /**
     * A getter, so each use shadows the current application.
     */
    private val app get() = shadowOf(compose.activity.application)

    /**
     * Polls until exactly count nodes carry the tag, so a count of 0 waits for a node to go away.
     * It fails if WAIT milliseconds pass first.
     */
    private fun waitFor(tag: String, count: Int = 1) =
        compose.waitUntil(WAIT) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().size == count }

    private fun openPicker() = compose.onNodeWithTag("home.newProject").performClick()

    @Test
    fun refusedAccessOpensTheAppSettingsAndIsReadAgainOnReturn() {
        openPicker()
        // Lets the click's permission request happen before the shadow is read.
        compose.waitForIdle()
        // The picker asks on entry; the answer is no.
        val asked = shadowOf(compose.activity).lastRequestedPermission
        assertTrue(Manifest.permission.READ_MEDIA_IMAGES in asked.requestedPermissions)
        // Nothing has been granted, so every requested permission is answered as denied. The
        // activity callback is called directly on the UI thread, as the system would deliver it.
        compose.runOnUiThread {
            compose.activity.onRequestPermissionsResult(
                asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
            )
        }
        compose.onNodeWithTag("picker.allowAccess").performClick()
        val settings = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings screen must open on this app's own details page.
        assertEquals(Uri.fromParts("package", compose.activity.packageName, null), settings.data)

        // Granted in Settings: coming back lists the gallery.
        app.grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // Moving from STARTED back to RESUMED stands in for returning from Settings, and the
        // picker must read its access again on that resume.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // Two items are the photo and the clip. Then the allow-access prompt must be gone.
        waitFor("picker.item", 2)
        waitFor("picker.allowAccess", 0)
    }

    @Test
    fun limitedAccessListsTheSelectionAndManageAsksAgain() {
        // Only the user-selected grant is given, so access is limited.
        app.grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        openPicker()
        // The fake provider ignores any selection, so both rows are listed here.
        waitFor("picker.item", 2)
        // Limited access is not asked for on entry, only through Manage.
        assertEquals(null, shadowOf(compose.activity).lastRequestedPermission)
        compose.onNodeWithTag("picker.manage").performClick()
        compose.waitForIdle()
        // Manage must ask again for full access, and the request includes video.
        assertTrue(Manifest.permission.READ_MEDIA_VIDEO in shadowOf(compose.activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun tabsFilterTheGridByKind() {
        app.grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        openPicker()
        waitFor("picker.item", 2)
        compose.onNodeWithTag("picker.tabVideos").performClick()
        waitFor("picker.item", 1)
        // The video item's description need only contain "Video".
        compose.onNodeWithTag("picker.item").assert(hasContentDescription("Video", substring = true))
        compose.onNodeWithTag("picker.tabPhotos").performClick()
        waitFor("picker.item", 1)
        // Without substring, the photo item's description must be exactly "Photo".
        compose.onNodeWithTag("picker.item").assert(hasContentDescription("Photo"))
    }

    private companion object {
        /**
         * Milliseconds each waitFor may poll before it fails.
         */
        const val WAIT = 10_000L
    }
}
