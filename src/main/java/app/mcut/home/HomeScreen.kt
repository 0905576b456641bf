/*
 * Renders the Home screen: AI projects for signed-in users, a three-column grid of the user's
 * drafts (or a "No drafts" hint), and overlays for the media picker, the template picker, the
 * rename and delete dialogs, the record sheet and AI requests. The drafts list is kept in local
 * state and reloaded by an effect whenever the store's version or the locale changes. Launch
 * requests from AppLaunch, the header buttons and the draft cards set the remembered flags that
 * decide which overlay is shown. State holders are passed to the helper callbacks so they can
 * report progress, report failure or close their overlay.
 */
package app.mcut.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextAlign

import app.mcut.AppLaunch
import app.mcut.Draft
import app.mcut.ProjectStore
import app.mcut.R
import app.mcut.account.Account
import app.mcut.account.Sync
import app.mcut.ai.AiRequestPresenter
import app.mcut.ai.AiRequests
import app.mcut.generated.Tokens
import app.mcut.picker.PickerScreen
import app.mcut.record.RecordDoor
import app.mcut.record.RecordMode
import app.mcut.record.RecordSheet
import app.mcut.ui.covered

import java.util.Locale

import kotlinx.coroutines.withContext

/**
 * Number of cards per grid row; the last row is padded with spacers up to this count.
 */
private const val COLUMNS = 3
private const val NEW_PROJECT_ASPECT = "9:16"

@Composable
fun HomeScreen(
    store: ProjectStore,
    onOpen: (String) -> Unit,
    onSettings: () -> Unit,
    onConnectAi: () -> Unit,
    onAiProject: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts from the store's cached list; null means the drafts are not loaded yet, which hides
    // both the grid and the "No drafts" hint.
    var drafts by remember { mutableStateOf(store.lastDrafts) }
    // The State object is kept alongside the delegate so onPickerResult can close the picker
    // itself.
    val pickingState = remember { mutableStateOf(false) }
    var picking by pickingState
    // Both pickers share these two holders. They feed the picker's busy and failed inputs, and
    // closing either picker resets the failure.
    val creating = remember { mutableStateOf(false) }
    val createFailed = remember { mutableStateOf(false) }
    var renameTarget by remember { mutableStateOf<Draft?>(null) }
    var deleteTarget by remember { mutableStateOf<Draft?>(null) }
    // Holds the draft and its remaining template slot count. The count becomes the picker's limit.
    val templatingState = remember { mutableStateOf<Pair<Draft, Int>?>(null) }
    var templating by templatingState
    var recordMode by remember { mutableStateOf<RecordMode?>(null) }
    // Read on every recomposition, so a locale change re-keys the reload effect below.
    val locale = Locale.getDefault().toLanguageTag()
    // Each new version re-keys the reload effect, so store changes refresh the list.
    val version by store.version.collectAsState()

    // Reload the drafts off the main thread whenever the store's version or the locale changes.
    LaunchedEffect(version, locale) {
        // The dispatcher keeps loadDrafts off the composition thread; assigning the result
        // triggers recomposition.
        drafts = withContext(store.dispatcher) { loadDrafts(store, locale) }
    }

    // Ask for a cloud sync once Home is shown.
    LaunchedEffect(Unit) { Sync.refreshSoon() }

    // Consume launch requests; clearing the request makes each one a one-shot launch.
    val request = AppLaunch.request
    LaunchedEffect(request) {
        when (request) {
            is AppLaunch.Request.Record -> { AppLaunch.request = null; picking = false; templating = null; recordMode = request.mode }
            AppLaunch.Request.NewProject -> { AppLaunch.request = null; recordMode = null; templating = null; picking = true }
            else -> Unit
        }
    }

    // "New project" opens the media picker.
    val onRecordScreen: () -> Unit = { recordMode = RecordMode.Screen }
    // Assigning true shows the PickerScreen overlay further down.
    val onNewProject: () -> Unit = { picking = true }

    Box(Modifier.fillMaxSize().background(Tokens.Colors.background).semantics { testTagsAsResourceId = true }) {
        // Reads the delegated state once into a val, so every branch below works from the same
        // snapshot and null checks on it hold.
        val loaded = drafts
        // Partition once: user drafts render below; AI projects render above (only for signed-in users).
        val userDrafts = loaded?.filter { !it.isAiProject }
        // For example, projects finished at 300, 100 and with no sync record render in order 300,
        // 100, then the one without sync, which counts as 0.
        val aiProjects = if (Account.isSignedIn) {
            loaded?.filter { it.isAiProject }?.sortedWith(compareByDescending { p -> p.sync?.finished ?: 0L }).orEmpty()
        } else {
            emptyList()
        }
        // The backdrop is covered while a record sheet, the photo picker or the template picker is open,
        // and while an AI request is offered.
        val backdropCovered = recordMode != null || picking || templating != null ||
            (!picking && templating == null && recordMode == null && AiRequests.current != null)

        // Without user drafts there is no grid and no scroll; once the drafts are loaded a centred
        // "No drafts" hint fills the space.
        if (!userDrafts.isNullOrEmpty()) {
            // Top and side insets sit outside the scroll, while the bottom inset sits inside it.
            // The last row can therefore scroll clear of the bottom system bar instead of being
            // clipped by it.
            Column(
                Modifier.fillMaxSize().covered(backdropCovered)
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
                    .verticalScroll(rememberScrollState())
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                    .padding(horizontal = Tokens.Spacing.lg, vertical = Tokens.Spacing.md),
                verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.lg),
            ) {
                // The header is inside the scrolling column, so it scrolls away with the grid.
                Top(onSettings, onConnectAi, onRecordScreen, onNewProject)
                // Duplicating runs through store.post rather than directly in the click handler.
                if (aiProjects.isNotEmpty()) AiProjects(aiProjects, onAiProject, onRename = { renameTarget = it },
                    onDuplicate = { store.post { duplicateDraft(store, it, context) } }, onDelete = { deleteTarget = it })
                DraftsTitle()
                Column(verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
                    // Example: seven drafts give rows of 3, 3 and 1 cards.
                    userDrafts.chunked(COLUMNS).forEach { rowDrafts ->
                        Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
                            // A card gets a template action only when the draft has template
                            // slots. The action opens the template picker limited to that slot
                            // count.
                            rowDrafts.forEach { draft ->
                                DraftCard(
                                    draft, Modifier.weight(1f),
                                    onOpen = { openDraft(onOpen, draft) },
                                    onRename = { renameTarget = draft },
                                    onDuplicate = { store.post { duplicateDraft(store, draft, context) } },
                                    onDelete = { deleteTarget = draft },
                                    onTemplate = if (draft.templateSlots > 0) ({ templating = draft to draft.templateSlots }) else null,
                                )
                            }
                            // In the seven-draft example, the last row adds two spacers, so its
                            // single card keeps the same width as the cards in full rows.
                            repeat(COLUMNS - rowDrafts.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
            }
        } else {
            // This column does not scroll and takes all safe-drawing insets at once, so its height
            // is bounded and the weighted hint box can fill the remaining space.
            Column(
                Modifier.fillMaxSize().covered(backdropCovered)
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .padding(horizontal = Tokens.Spacing.lg, vertical = Tokens.Spacing.md),
                verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.lg),
            ) {
                Top(onSettings, onConnectAi, onRecordScreen, onNewProject)
                if (aiProjects.isNotEmpty()) AiProjects(aiProjects, onAiProject, onRename = { renameTarget = it },
                    onDuplicate = { store.post { duplicateDraft(store, it, context) } }, onDelete = { deleteTarget = it })
                // Skipped while drafts are still null, so the hint does not flash before the first
                // load finishes.
                if (userDrafts != null) {
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Text(
                            stringResource(R.string.home_no_drafts), modifier = Modifier.testTag("home.noDrafts"),
                            color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.body,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }

        // pickingState, creating and createFailed are passed as holders so onPickerResult can mark
        // progress, record failure and close the picker.
        if (picking) PickerScreen(
            onClose = { picking = false; createFailed.value = false },
            busy = creating.value,
            failed = createFailed.value,
        ) { result -> onPickerResult(scope, creating, createFailed, store, onOpen, locale, pickingState, result) }

        // Template flow: pick media for the draft's remaining template slots.
        templating?.let { (draft, remaining) ->
            PickerScreen(
                onClose = { templating = null; createFailed.value = false },
                limit = remaining,
                busy = creating.value,
                failed = createFailed.value,
            ) { result ->
                onTemplatePicked(scope, creating, createFailed, store, onOpen, draft, context, templatingState, result)
            }
        }

        // onRenamed receives a setter instead of the state, so it decides whether the dialog
        // closes after saving.
        renameTarget?.let { target -> RenameDialog(target.info.name, onDismiss = { renameTarget = null }, onSave = { name -> onRenamed(store, { renameTarget = it }, target, name) }) }
        // The AI flag is passed so the dialog can differ for AI projects; the setter lets
        // onDeleteConfirmed close it.
        deleteTarget?.let { target -> DeleteDialog(target.info.name, target.isAiProject, onDismiss = { deleteTarget = null }, onDelete = { onDeleteConfirmed(store, target, { deleteTarget = it }) }) }
        // The sheet opens in whatever mode the header button or a launch request chose; closing it
        // clears the mode.
        recordMode?.let { mode ->
            RecordSheet(
                door = RecordDoor.Home,
                initialMode = mode,
                onClose = { recordMode = null },
            )
        }
        // AI requests are presented only while no picker, template picker or record sheet is open.
        // This matches the backdrop covering when none of these overlays is showing and an AI
        // request is current.
        AiRequestPresenter(enabled = !picking && templating == null && recordMode == null)
    }
}
