/*
 * Builds RecordTileService bound to an intent that carries a fake system UI binder and a token, as
 * TileService expects when the system binds it. Calls the tile makes back to the system land in
 * QuickSettings, which keeps the PendingIntent the tile asks it to start. The idle test checks the
 * tile reads inactive, then launches that intent's activity and looks for the sheet. The active
 * test sets Recording running, then checks the tile reads active and a click sends STOP rather
 * than opening anything.
 */
package app.mcut.record

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.service.quicksettings.IQSService
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Quick Settings tile: idle it opens the record sheet in RecordActivity, active it stops the take. */
@RunWith(RobolectricTestRunner::class)
class RecordTileTest {
    /**
     * No activity is launched up front; the tile's intent launches one through ActivityScenario,
     * and the rule finds its Compose content.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** The system UI side of a tile, keeping what the tile asks it to open. */
    private class QuickSettings : IQSService.Default() {
        // Stays null unless the tile asks the host to open something.
        var opened: PendingIntent? = null
        override fun startActivity(token: IBinder?, intent: PendingIntent?) { opened = intent }
    }

    /**
     * JUnit makes a new instance for each test, so opened starts empty every time.
     */
    private val host = QuickSettings()

    private fun tile(): RecordTileService {
        // attachInterface makes the binder hand back host directly in-process, so the tile's calls
        // need no real IPC.
        val binder = Binder().apply { attachInterface(host, IQSService.Stub.DESCRIPTOR) }
        val bind = Intent().putExtra(TileService.EXTRA_SERVICE, binder).putExtra(TileService.EXTRA_TOKEN, Binder())
        // bind() runs onBind, which reads the service binder and token from the intent.
        return Robolectric.buildService(RecordTileService::class.java, bind).create().bind().get()
    }

    @Before
    fun setUp() = newProcess(app)

    @After
    fun tearDown() = newProcess(app)

    @Test
    fun tileOpensTheRecordSheet() {
        val tile = tile()
        // The tile sets its state from Recording when listening starts.
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        tile.onClick()

        // The shadow exposes the intent wrapped in the PendingIntent.
        val open = shadowOf(host.opened!!).savedIntent
        assertEquals(RecordActivity::class.java.name, open.component!!.className)
        // use closes the scenario when the checks finish.
        ActivityScenario.launch<RecordActivity>(open).use {
            rule.onNodeWithTag("record.screen").assertExists()
            rule.onNodeWithTag("record.start").assertExists()
        }
    }

    @Test
    fun activeTileStopsTheTake() {
        // A running audio take should make the tile read active.
        Recording.running(app, RecordMode.Audio, true, 1.0, false)
        val tile = tile()
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        tile.onClick()

        assertEquals("app.mcut.record.STOP", shadowOf(app).nextStartedService.action)
        // Stopping must not also open the sheet.
        assertEquals(null, host.opened)
    }
}
