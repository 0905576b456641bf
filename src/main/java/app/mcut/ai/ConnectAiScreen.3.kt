package app.mcut.ai

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.mcut.R
import app.mcut.account.Account
import app.mcut.account.ServerApi
import app.mcut.account.isSignedOut
import app.mcut.account.sentenceKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Connect AI. A source made in the AI app can only ever be used in the AI app.
 * Their tabs only ever show their own, and connecting one opens theirs; you
 * give theirs only by handing over what it would print. So an AI source shows
 * what the AI app handed over and nothing else, and refreshing those handovers
 * refreshes what they give.
 */
@Composable
fun ConnectAiScreen(onBack: () -> Unit) {
    var connections by remember { mutableStateOf<List<ServerApi.Connection>?>(null) }
    var media by remember { mutableStateOf<List<ServerApi.Media>?>(null) }
    var loadFailed by remember { mutableStateOf(false) }
    var mediaError by remember { mutableStateOf("") }
    var connectionError by remember { mutableStateOf("") }
    var adding by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // A signed-out failure hands back to the account; a media failure only
    // notes its reason, anything else marks the whole load as failed.
    fun failed(e: Throwable, forMedia: Boolean) {
        Log.w("mcut", "Connect AI: a call failed", e)
        // A rejected token is handled before anything else, so it neither marks the load as failed
        // nor shows a reason.
        if (isSignedOut(e)) {
            Account.tokenRejected()
            return
        }
        if (forMedia) {
            mediaError = sentenceKey(e)
            return
        }
        loadFailed = true
        connectionError = sentenceKey(e)
    }

    suspend fun reload() {
        val api = Account.api
        // With no api there is nothing to fetch. Empty lists move the screen past "Loading…"
        // without marking a failure.
        if (api == null) {
            connections = emptyList()
            media = emptyList()
            return
        }
        try {
            connections = withContext(Dispatchers.IO) { api.connections() }
        } catch (e: Exception) {
            // A failed first load leaves an empty list so the screen can leave "Loading…". A
            // failed refresh keeps the list already shown.
            if (connections == null) connections = emptyList()
            failed(e, false)
        }
        // This call sits in its own try so that a failed connections call still lets media load.
        try {
            media = withContext(Dispatchers.IO) { api.media() }
        } catch (e: Exception) {
            // A media failure keeps any media already shown. Its reason appears only in the branch
            // that lists handed-over media.
            if (media == null) media = emptyList()
            failed(e, true)
        }
    }

    // First load: fresh signing in happens later, after `Account.isChecked`.
    LaunchedEffect(Account.isChecked) {
        // The effect is keyed on `Account.isChecked`. It does nothing until the check finishes and
        // runs again whenever the value changes.
        if (!Account.isChecked) return@LaunchedEffect
        if (!Account.isSignedIn) { onBack(); return@LaunchedEffect }
        // Clears errors from the previous load so a stale reason is not shown beside fresh
        // results.
        loadFailed = false
        mediaError = ""
        connectionError = ""
        reload()
    }

    // A link bearing a token names the app a source was made in. The List
    // scopes what it shows from the token, so handing the parent a link it
    // does not belong to shows that parent exactly this. Sign the child in,
    // then redeem this link there for that parent.
    DisposableEffect(Unit) {
        // A Connect command opens the sheet and returns null. Every other command is answered
        // "not-now".
        val band = RemoteCommandBand { command ->
            when (command) {
                is RemoteCommand.Connect -> { adding = true; null }
                else -> "not-now"
            }
        }
        RemoteCommands.publish(band)
        // Retracting on dispose keeps the band from taking commands after the screen is gone.
        onDispose { RemoteCommands.retract(band) }
    }

    // A spec is built each time `adding` becomes true, so each opening gets its own device name
    // and `NewConnection`. It is null while not adding.
    val spec = remember(adding) {
        if (!adding) return@remember null
        val device = Identity.deviceName()
        ServerApi.NewConnection(
            device = device,
            mediaName = if (Account.isSignedIn) Account.displayName
                else Identity.aiProfileName(device),
        )
    }
    // The poll is keyed on the spec, so a new spec's nonce always gets a fresh poll.
    val poll = remember(spec) {
        spec?.let { new -> Poll { Account.api!!.nextHandedOverMedia(new.nonce) } }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .background(Theme.bg)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        SettingsHeader("Connect AI", onBack)

        if (loadFailed) {
            Text("Your media couldn't be loaded. Try again.",
                color = Theme.sub, fontSize = Theme.small)
            BrassButton("Try again") {
                loadFailed = false
                mediaError = ""
                connectionError = ""
                scope.launch { reload() }
            }
            // Skips the rest of the column. The sheet is drawn outside it, so it can still show
            // while the error is up.
            return@Column
        }

        val list = connections
        val sources = media
        when {
            list == null || sources == null -> {
                Text("Loading…", color = Theme.sub, fontSize = Theme.small)
            }
            // Someone who does not live in an AI app makes sources of their
            // own. Giving one to an AI app is done in that app, because this
            // one must not hold the means to move a card out of it.
            !Account.isAiApp -> {
                ConnectionsList(list)
                Text(
                    text = "Hand an AI app the link a source prints and that app asks " +
                        "you before it says yes. A source made in an AI app never " +
                        "comes back here, so managing one is done there too.",
                    color = Theme.sub,
                    fontSize = Theme.small,
                    lineHeight = (Theme.small.value * 1.4f).sp)
            }
            // Nothing to hand over yet: connecting one is the only way in.
            sources.isEmpty() -> {
                Text(
                    text = "Make a source in this app and manage it from there.",
                    color = Theme.ink,
                    fontSize = Theme.small,
                    fontWeight = FontWeight.SemiBold)
                Text(buildAnnotatedString {
                    append("Nothing is handed over yet.")
                }, color = Theme.sub, fontSize = Theme.small)
                BrassButton("Connect to a source") {
                    connectionError = ""
                    adding = true
                }
            }
            else -> {
                ConnectionsList(list)
                Text("Handed over", color = Theme.brass,
                    fontSize = Theme.tag, fontWeight = FontWeight.SemiBold)
                MediaList(sources)
                if (mediaError.isNotEmpty()) {
                    Text(mediaError, color = Theme.sub, fontSize = Theme.small)
                }
                Text(
                    text = "Managing a source is done in the AI app that made it. " +
                        "Signing in to that app at this address hands you only this.",
                    color = Theme.sub,
                    fontSize = Theme.small,
                    lineHeight = (Theme.small.value * 1.4f).sp)
            }
        }
    }

    if (spec != null && poll != null) {
        ConnectionSheet(
            spec = spec,
            poll = poll,
            becoming = "A source handed over",
            blurb = "If the AI app is on this same phone, just write the card and it sends itself. " +
                "On another device, send. The source is xtdrs media, so the AI app sets this phone's " +
                "number beside what it places and this phone cuts to its arrival.",
            connected = MCutApp.clang().getString(R.string.remote_card_arrived),
            failed = "No card came. Tap send in the AI app and try again.",
            onClose = {
                val met = it
                if (met) scope.launch { reload() }
                adding = false
            },
        )
    }
}

// Asks for confirmation first when dropping is possible, otherwise stops right away.
private fun dropOrStop(
        canDrop: Boolean,
        stopDropping: () -> Unit,
        confirmingDrop: MutableState<Boolean>,
) {
    // When dropping is possible this only raises the confirmation, and `stopDropping` is not
    // called here.
    if (canDrop) confirmingDrop.value = true else stopDropping()
}
