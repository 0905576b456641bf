package app.mcut.account

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import app.mcut.BuildConfig
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The signed-in account: the app token and the name shown for it,
 * and the calls that sign in and out on the server.
 */
object Account {
    /** The emulator address of the host machine. */
    const val DEV_SERVER = "http://10.0.2.2:8787"

    /** User name for the developer sign-in. */
    const val DEV_USER = "dev"

    /** Preference file with the account name, server address and sign-out flag. */
    private const val PREFS = "account"
    private const val NAME_KEY = "accountName"
    private const val SERVER_KEY = "developerServer"

    /**
     * Set when the server told this app to sign in again.
     * It stays until it is dismissed or the person signs in again,
     * so the reason is not lost between launches.
     */
    private const val SIGNED_OUT_KEY = "signedOutByServer"

    private var deleting = false

    private lateinit var prefs: SharedPreferences

    /** The token on disk; it is read into memory in [init]. */
    private lateinit var secure: SecureStore

    var token: String? by mutableStateOf(null)
        private set

    /** Name shown for the signed-in account. */
    var userName: String? by mutableStateOf(null)
        private set

    /** The server rejected the stored token; stays until dismissed or signed in again. */
    var signedOutByServer by mutableStateOf(false)
        private set

    /** The server address typed on this device. Debug only  */
    var developerServer by mutableStateOf(DEV_SERVER)
        private set

    /**
     * Read the account stored on disk.
     *
     *   Nothing waits on the network.
     *   Does nothing when called again.
     */
    fun init(context: Context) {
        // prefs marks that init has run; other members read prefs or secure and throw if called
        // before init.
        if (::prefs.isInitialized) return
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        secure = SecureStore(context)
        token = secure.read("appToken")
        userName = prefs.getString(NAME_KEY, null)
        developerServer = prefs.getString(SERVER_KEY, null) ?: DEV_SERVER
        // A stored sign-out flag only counts when no token is stored; with a token present it is
        // ignored.
        signedOutByServer = token == null && prefs.getBoolean(SIGNED_OUT_KEY, false)
    }

    /** Set the server address and remember it. */
    fun changeServer(address: String) {
        developerServer = address
        prefs.edit().putString(SERVER_KEY, address).apply()
    }

    /**
     * Where the server lives.
     *
     *   Debug builds use the typed address,
     *   else the production address.
     *   Null when the address is not http or https.
     */
    val server: String?
        get() {
            val candidate = (if (isDebug) developerServer else "https://app.example").trim().trimEnd('/')
            return candidate.takeIf { it.startsWith("http://") || it.startsWith("https://") }
        }

    /** The server is set up, questions can be asked. */
    val isAvailable get() = server != null

    /** Google sign-in has a client id to ask with; none is set in this build. */
    val hasGoogleSignIn get() = "".isNotBlank()

    /** A token and a server address are both there. */
    val isSignedIn get() = token != null && server != null

    /**
     * Talk to the server.
     *
     *   That needs the address and the token;
     *   getApi is null when either is missing
     */
    val api: ServerApi?
        get() {
            val s = server ?: return null
            val t = token ?: return null
            return ServerApi(s, t)
        }

    /** Sign in on the development server with the fixed developer user. */
    suspend fun devSignIn() {
        val server = server ?: error("no server")
        // Sign-in requests are made without a token.
        val signedIn = withContext(Dispatchers.IO) { ServerApi(server, null).devSignIn(DEV_USER, Build.MODEL) }
        signedInAs(signedIn)
    }

    /**
     * Sign in with the Google account picker.
     *
     *   The picker gives an id token,
     *   which is handed to the server.
     */
    suspend fun googleSignIn(activity: Activity) {
        val server = server ?: error("no server")
        val clientId = "".trim()
        check(clientId.isNotEmpty()) { "Google sign-in has no client id in this build (mcut.googleClientId)" }

        val option = GetSignInWithGoogleOption.Builder(clientId).build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
        val credential = CredentialManager.create(activity).getCredential(activity, request).credential
        // Any other credential type fails here with an IllegalStateException naming the type.
        check(credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            "unexpected credential ${credential.type}"
        }
        val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
        val signedIn = withContext(Dispatchers.IO) { ServerApi(server, null).googleSignIn(idToken) }
        signedInAs(signedIn)
    }

    /**
     * Flush pending changes, end the session on the server and then here.
     *
     *   An unreachable server does not keep us from signing out
     */
    suspend fun signOutEverywhere() {
        // Pending changes are sent first, while the token is still valid.
        Sync.flush()
        // Taken once, because each read of api builds a new ServerApi.
        val api = api
        if (api != null) {
            try {
                withContext(Dispatchers.IO) { api.logout() }
            } catch (ex: Exception) {
                Log.i("mcut", "logout on the server failed: $ex")
            }
        }
        // Runs whether or not the server logout succeeded.
        signOut()
    }

    /**
     * Delete the account on the server, then sign out here.
     *
     *   While it runs, a rejected token does not mark the app as signed out by the server.
     */
    suspend fun deleteAccount() {
        val api = api ?: error("not signed in")
        // Cleared on failure before rethrowing, so rejections after a failed delete count again.
        deleting = true
        try {
            withContext(Dispatchers.IO) { api.deleteAccount() }
        } catch (ex: Throwable) {
            deleting = false
            throw ex
        }
        // Cleared before signOut, so the app is already not deleting when the token goes.
        deleting = false
        Log.i("mcut", "account deleted")
        signOut()
        Sync.forgetServer()
    }

    /** Forget that the server signed this app out. */
    fun dismissSignedOut() {
        signedOutByServer = false
        prefs.edit().remove(SIGNED_OUT_KEY).apply()
    }

    fun signOut() {
        secure.write("appToken", null)
        prefs.edit().remove(NAME_KEY).apply()
        token = null
        userName = null
        Sync.signedOut()
    }

    /**
     * The server rejected the token.
     *
     *   Sign out and remember why,
     *   unless the account is being deleted.
     */
    fun tokenRejected() {
        // Several requests can be rejected at once; once the token is cleared, later rejections do
        // nothing. During deletion a rejected token is expected and is not shown as a server
        // sign-out.
        if (token == null || deleting) return
        Log.i("mcut", "app token rejected")
        signOut()
        // Set after signOut, which leaves this flag untouched, and saved so it is still shown
        // after a restart.
        signedOutByServer = true
        prefs.edit().putBoolean(SIGNED_OUT_KEY, true).apply()
    }

    private fun signedInAs(signedIn: ServerApi.SignedIn) {
        secure.write("appToken", signedIn.token)
        token = signedIn.token
        // Falls back from name to email to provider, whichever is first not null.
        userName = signedIn.user.name ?: signedIn.user.email ?: signedIn.user.provider
        // The stored name is saved and the sign-out flag is cleared in one edit.
        prefs.edit().putString(NAME_KEY, userName).remove(SIGNED_OUT_KEY).apply()
        signedOutByServer = false
        Sync.signedIn()
    }

    /** Debug builds talk to the typed developer server; follows the build type. */
    val isDebug get() = BuildConfig.DEBUG
}
