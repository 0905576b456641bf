package app.mcut.picker

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.HapticFeedbackConstants
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.lifecycle.compose.LifecycleResumeEffect
import app.mcut.R
import app.mcut.account.Account
import app.mcut.ai.BottomCard
import app.mcut.ai.GiveToAi
import app.mcut.ai.GiveToAiStatus
import app.mcut.generated.Tokens
import app.mcut.record.RecordDoor
import app.mcut.record.RecordMode
import app.mcut.record.RecordSheet
import app.mcut.record.Recording
import app.mcut.ui.blockTouches
import app.mcut.ui.covered
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.NewMedia

internal const val COLUMNS = 4
internal const val RECORD_TILE_KEY = "record"

/** The gallery picker. [single] keeps one media; otherwise picks are capped at [limit] when
 *  it is set. [giveOnly] is the share door: no record tile, and the give action is always
 *  offered. A tab above the tiles filters what the grid shows. */
@Composable
fun PickerScreen(
    onClose: () -> Unit,
    /** Keep exactly one media: picking a tile replaces the selection. */
    single: Boolean = false,
    /** Cap on the number of picks. */
    limit: Int? = null,
    /** The share door: the give action is always offered and there is no record tile. */
    giveOnly: Boolean = false,
    /** Restrict the tiles to one media kind — "image" or "video". null keeps both. */
    kind: String? = null,
    busy: Boolean = false,
    failed: Boolean = false,
    onGive: ((List<GalleryItem>) -> Unit)? = null,
    onAdd: (List<NewMedia>) -> Unit,
) {
    val context = LocalContext.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()

    var access by remember { mutableStateOf(Gallery.access(context)) }
    var denied by remember { mutableStateOf(false) }
    var items by remember { mutableStateOf<List<GalleryItem>?>(null) }
    var reloadTick by remember { mutableIntStateOf(0) }
    var tab by remember { mutableStateOf(Tab.All) }
    val selection = remember { mutableStateListOf<GalleryItem>() }
    val addingState = remember { mutableStateOf(false) }
    var adding by addingState
    val addFailedState = remember { mutableStateOf(false) }
    var addFailed by addFailedState
    var giveToAi by remember { mutableStateOf<GiveToAi?>(null) }
    var recordOpen by remember { mutableStateOf(false) }
    // Id of a clip just recorded, selected once the next reload lists it.
    var recorded by remember { mutableStateOf<Long?>(null) }
    // Giving is offered in the give door, or to a signed-in user in a free, uncapped pick.
    val canGive = giveOnly || (Account.isSignedIn && !single && limit == null)

    // Re-read the state after the request rather than trusting the reported answer alone.
    val askAccess = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) {
        access = Gallery.access(context)
        // `denied` is set only here, from a real answer. Until then, no access shows a blank grid
        // rather than the Settings prompt.
        denied = access == Gallery.Access.None
        reloadTick++
    }

    // Back is not taken here while the record sheet is open. Otherwise it first dismisses the give
    // card, then closes the screen.
    BackHandler(enabled = !recordOpen) {
        if (giveToAi != null) giveToAi = null else onClose()
    }

    // Ask once on entry when there is no access.
    LaunchedEffect(Unit) {
        // This runs once per entry into composition, not again on recomposition.
        if (access == Gallery.Access.None) askAccess.launch(Gallery.permissions)
    }
    // A return from outside the app — notably Settings — re-reads the state, so the screen
    // can't linger on a stale answer after the user changed it.
    LifecycleResumeEffect(Unit) {
        val now = Gallery.access(context)
        if (now != access) {
            access = now
            // Regaining access clears the prompt. Losing access on resume does not raise it,
            // because `denied` only comes from a request.
            if (now != Gallery.Access.None) denied = false
            reloadTick++
        }
        // There is nothing to undo on pause.
        onPauseOrDispose {}
    }
    // Reload on permission change or an explicit reload; picks that no longer exist fall
    // off the selection.
    LaunchedEffect(access, reloadTick) {
        if (access == Gallery.Access.None) return@LaunchedEffect
        val loaded = withContext(Dispatchers.IO) { loadItems(context) }
        items = loaded
        // A set keeps each membership check constant-time as stale picks are pruned.
        val alive = loaded.mapTo(HashSet()) { it.id }
        selection.removeAll { it.id !in alive }
        // A freshly recorded clip joins the selection once it shows up in the reload.
        val shot = recorded
        if (shot != null) {
            // The pending id is cleared before the lookup, so a clip missing from this reload is
            // not retried on later reloads.
            recorded = null
            val got = loaded.firstOrNull { it.id == shot && it.isVideo }
            if (got != null) {
                if (single) selection.clear()
                // The clip is skipped if it is already picked or the cap is reached. With limit 3
                // and three picks, the recording stays unselected.
                if (got !in selection && (limit == null || selection.size < limit)) {
                    selection.add(got)
                }
                // A recording is a clip: the Photos tab would hide it.
                if (tab == Tab.Photos) tab = Tab.All
            }
        }
    }
    // A finished recording for this door closes the sheet and, for a screen recording,
    // reloads so the clip can be selected.
    Recording.DoorEffect(RecordDoor.Picker)
    val finished = Recording.finished
    LaunchedEffect(finished) {
        // Null means nothing is waiting for this door. Only screen recordings queue an id and
        // reload; other modes just close the sheet.
        val shot = Recording.take(RecordDoor.Picker) ?: return@LaunchedEffect
        recordOpen = false
        if (shot.mode == RecordMode.Screen) {
            recorded = shot.id
            reloadTick++
        }
    }

    // No record tile in the give door.
    val onRecord: (() -> Unit)? = if (giveOnly) null else ({ recordOpen = true })

    // The kind and the tab filter what the grid offers; the selection is left untouched.
    val shown = items?.filter { item ->
        (if (kind == "video") item.isVideo else kind != "image" || !item.isVideo) && when (tab) {
            Tab.All -> true
            Tab.Photos -> !item.isVideo
            Tab.Videos -> item.isVideo
        }
    }
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Tokens.Colors.background)
                .semantics { testTagsAsResourceId = true }
                .covered(recordOpen || giveToAi != null)
                .blockTouches(),
        ) {
            TopBar(
                tab = tab,
                onTab = { tab = it },
                onClose = onClose,
            )
            if (limit != null) {
                TemplateRow(count = limit, giveOnly = giveOnly)
            }

            // The limited-access affordance sits with the grid it qualifies.
            if (access == Gallery.Access.Limited) {
                // Asking again lets the user widen a limited grant. The result callback then
                // reloads.
                LimitedRow(onManage = { askAccess.launch(Gallery.permissions) })
            }

            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                when {
                    access == Gallery.Access.None && denied -> NoAccess {
                        // This opens this app's details page in Settings. The resume effect
                        // re-reads access on return.
                        context.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.packageName, null),
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                    }
                    // This is null until the first load finishes, and stays null while there is no
                    // access.
                    shown == null -> {}
                    shown.isEmpty() -> EmptyGallery(onRecord)
                    else -> Grid(
                        items = shown,
                        selectedOrder = selection,
                        onRecord = onRecord,
                        // While the bottom bar is up it carries the bottom inset itself.
                        contentPadding = if (selection.isEmpty()) {
                            // The inset is applied only while there is no selection, because the
                            // bottom bar appears as soon as anything is picked.
                            WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom).asPaddingValues()
                        } else {
                            PaddingValues()
                        },
                        onToggle = { item ->
                            if (selection.remove(item)) return@Grid
                            when {
                                single -> {
                                    selection.clear()
                                    selection.add(item)
                                }
                                // At the cap the tap is refused with a haptic tick, and the
                                // selection stays as it was.
                                limit != null && selection.size >= limit -> {
                                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                                }
                                else -> selection.add(item)
                            }
                        },
                    )
                }
            }

            // Only one status shows, in this order of precedence: progress, then creation failure,
            // then add failure.
            if (busy || adding) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.xs)
                        .testTag("home.creating"),
                    horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(Tokens.Size.iconSm),
                        color = Tokens.Colors.accent,
                        strokeWidth = Tokens.Stroke.bold,
                    )
                    Text(
                        stringResource(R.string.home_creating),
                        color = Tokens.Colors.textSecondary,
                        fontSize = Tokens.FontSize.label,
                    )
                }
            } else if (failed) {
                Note(stringResource(R.string.home_create_failed), Modifier.testTag("home.createFailed"))
            } else if (addFailed) {
                Note(stringResource(R.string.home_add_failed))
            }

            if (selection.isNotEmpty()) {
                // The picks are copied and the selection cleared before the hand-off. A caller's
                // onGive takes precedence over starting a give session here.
                val confirm: () -> Unit = {
                    val picked = selection.toList()
                    selection.clear()
                    val handOff = onGive
                    if (handOff != null) {
                        handOff(picked)
                    } else {
                        giveToAi = GiveToAi(context).also { job -> scope.launch { giveItems(job, picked) } }
                    }
                }
                // Without permission to give, the bar gets no give action.
                val onGiveAction: (() -> Unit)? = if (canGive) confirm else null
                val onDeselect: (GalleryItem) -> Unit = { item ->
                    selection.remove(item)
                }
                val addAction: () -> Unit = {
                    val picked = selection.toList()
                    // The file work runs off the main thread; `adding` parks the bar so a
                    // second tap can't start it twice.
                    adding = true
                    addFailed = false
                    scope.launch {
                        try {
                            // A failure keeps the readable picks on screen.
                            addPicked(selection, picked, addingState, addFailedState, context) { media ->
                                onAdd(media)
                                selection.clear()
                            }
                        } catch (e: Exception) {
                            addFailed = true
                        } finally {
                            // This always runs, so the bar is re-enabled after success, failure or
                            // an exception.
                            adding = false
                        }
                    }
                }
                BottomBar(
                    selection = selection,
                    enabled = !adding && !busy,
                    onRemove = onDeselect,
                    onGive = onGiveAction,
                    giveOnly = giveOnly,
                    onAdd = addAction,
                )
            }
        }

        val ai = giveToAi
        if (ai != null) {
            BottomCard {
                GiveToAiStatus(ai) {
                    // Clear only if this session is still the current one, so a newer session
                    // started meanwhile is not dropped. The screen closes either way.
                    if (giveToAi === ai) giveToAi = null
                    onClose()
                }
            }
        }

        // The picker always opens the sheet in screen mode.
        if (recordOpen) RecordSheet(RecordDoor.Picker, RecordMode.Screen, { recordOpen = false })
    }
}
