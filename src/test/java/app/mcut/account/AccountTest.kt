/*
 * Drives the account's jobs through AccountScreen, SignedOutBanner, ServerField and direct calls.
 * Each test starts from a fresh, signed-out Account and Sync pointed at a StandInServer in a
 * temporary folder. Most tests sign in with the developer sign-in, click nodes found by test tag,
 * then wait up to ten seconds for state that other threads change. The checks reach past the UI:
 * the token in SecureStore, what the server answers to an old token, and which projects it lists
 * afterwards.
 */
package app.mcut.account

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import app.mcut.ProjectStore
import app.mcut.R
import app.mcut.server.StandInServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The account's jobs, from the account page and the banners, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: StandInServer
    private lateinit var store: ProjectStore

    @Before
    fun setUp() {
        server = StandInServer(tmp.newFolder("server"))
        // freshAccount clears the static singletons by reflection, so no state from an earlier
        // test leaks in.
        store = freshAccount(context, server)
    }

    @After
    fun tearDown() {
        // Sync is stopped before the server closes, so a sync trip still in flight does not run
        // against a closed server.
        stopSync()
        server.close()
    }

    /**
     * Signs in by blocking the test thread, for tests that are not about the sign-in button
     * itself.
     */
    private fun signedIn() = runBlocking { Account.devSignIn() }

    private fun click(tag: String) = compose.onNodeWithTag(tag).performClick()

    @Test
    fun developerSignInFromTheAccountPageKeepsTheTokenInTheSecureStore() {
        show { AccountScreen(onBack = {}) }
        click("account.devSignIn")
        // The click signs in off the test thread, so the test polls instead of asserting at once.
        compose.waitUntil(10_000) { Account.isSignedIn }
        assertEquals("dev", Account.userName)
        // The token held in memory must be the one kept in the secure store under appToken.
        assertEquals(Account.token, SecureStore(context).read("appToken"))
        assertEquals("dev", Account.api!!.me().id)
        compose.onNodeWithTag("account.signOut").assertExists()
    }

    @Test
    fun googleSignInStaysHiddenAndStopsAtItsClientIdCheck() {
        show { AccountScreen(onBack = {}) }
        compose.onNodeWithTag("account.signIn").assertDoesNotExist()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // runCatching around runBlocking turns the thrown error into a value the test can inspect.
        val error = runCatching { runBlocking { googleSignInAction(activity) } }.exceptionOrNull()
        assertTrue(error is IllegalStateException)
        // The error maps to the generic message key, not to a specific one.
        assertEquals("error.other", error!!.sentenceKey())
        assertFalse(Account.isSignedIn)
    }

    @Test
    fun signingOutSendsWaitingChangesThenEndsTheSessionOnTheServer() {
        signedIn()
        val token = Account.token!!
        val id = store.create("Trip", "9:16", emptyList())
        // Sync.saved marks the project as a waiting change, which sign-out has to send before it
        // ends the session.
        Sync.saved(id)
        show { AccountScreen(onBack = {}) }
        click("account.signOut")
        click("account.signOutConfirm")
        compose.waitUntil(10_000) { !Account.isSignedIn }
        assertNull(SecureStore(context).read("appToken"))
        // The old token, used directly, is now refused in a way isSignedOut recognises.
        val refused = runCatching { ServerApi(server.url, token).projects() }.exceptionOrNull()
        assertTrue(refused!!.isSignedOut())
        signedIn()
        // After signing in again, the project is on the server, so it was sent before the session
        // ended.
        assertEquals(listOf("Trip"), Account.api!!.projects().map { it.name })
    }

    @Test
    fun aRejectedTokenSignsOutWithANoticeThatOutlivesARestart() {
        signedIn()
        // Logging this token out on the server makes the next refresh get a rejection.
        ServerApi(server.url, Account.token).logout()
        runBlocking { Sync.refresh() }
        assertFalse(Account.isSignedIn)
        assertTrue(Account.signedOutByServer)
        // Dropping the preferences and running init again acts as a restart; the notice must come
        // back from what was stored.
        forget(Account::class.java, "prefs")
        Account.init(context)
        assertTrue(Account.signedOutByServer)

        show { SignedOutBanner() }
        compose.onNodeWithTag("account.signedOut").assertExists()
        click("account.signIn")
        // Signing in sets the token first and clears the notice right after, on another thread.
        compose.waitUntil(10_000) { Account.isSignedIn && !Account.signedOutByServer }
    }

    @Test
    fun exportSavesTheAccountsDataToThePickedFile() {
        signedIn()
        val id = store.create("Trip", "9:16", emptyList())
        runBlocking { Sync.refresh() }
        // The document the system picker made for "mcut-data.json".
        val picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Amcut-data.json")
        val file = File(tmp.root, "mcut-data.json")
        // The shadow content resolver writes into this file when saveExport opens the picked Uri.
        shadowOf(context.contentResolver).registerOutputStreamSupplier(picked) { file.outputStream() }
        val failed = mutableStateOf<String?>(null)
        val exporting = mutableStateOf(true)
        // exporting starts true, as it would just after the picker returns; on success saveExport
        // sets it false and leaves failed null.
        runBlocking { saveExport(context, picked, exportDataTask(Account.api!!), failed, exporting) }
        assertNull(failed.value)
        assertFalse(exporting.value)
        val export = JSONObject(file.readText())
        assertEquals("dev", export.getJSONObject("user").getString(""))
        assertEquals(id, export.getJSONArray("projects").getJSONObject(0).getString(""))
    }

    @Test
    fun deletingTheAccountKeepsLocalProjectsButForgetsTheirServerCopies() {
        signedIn()
        val id = store.create("Trip", "9:16", emptyList())
        runBlocking { Sync.refresh() }
        // Revision 1 shows the project has a server copy before the account is deleted.
        assertEquals(1L, store.syncRecord(id)!!.revision)
        show { AccountScreen(onBack = {}) }
        click("account.delete")
        click("account.deleteConfirm")
        // The sync record going to null shows the local project's link to its server copy was
        // dropped.
        compose.waitUntil(10_000) { !Account.isSignedIn && store.syncRecord(id) == null }
        compose.onNodeWithText(context.getString(R.string.account_deleted)).assertExists()
        assertTrue(store.exists(id))
        signedIn()
        // A new developer sign-in finds no projects, so the deleted account's server copies are
        // gone.
        assertEquals(emptyList<ServerApi.Project>(), Account.api!!.projects())
    }

    @Test
    fun theDeveloperServerSettingPointsTheAppAtTheTypedAddress() {
        assertTrue(Account.isDebug)
        show { ServerField() }
        // An ftp address is not taken: Account.server stays null and the account reports itself
        // unavailable.
        compose.onNodeWithTag("settings.server").performTextReplacement("ftp://127.0.0.1")
        assertNull(Account.server)
        assertFalse(Account.isAvailable)
        compose.onNodeWithTag("settings.server").performTextReplacement(server.url + "/")
        // The typed trailing slash is dropped from Account.server.
        assertEquals(server.url, Account.server)
        forget(Account::class.java, "prefs")
        Account.init(context)
        // developerServer keeps the text as typed, even across a restart.
        assertEquals(server.url + "/", Account.developerServer)
        signedIn()
        assertTrue(Account.isSignedIn)
    }
}
