/*
 * Builds the captions settings screen, where each speech engine row is followed by rows for that
 * engine's models, and each model row can be picked, downloaded, cancelled or deleted.
 * CaptionsEngineScreen reads the current choices from CaptionsEngine and sends downloads through
 * rememberModelDownloader. That downloader checks free space, then asks once for notification
 * permission, then asks about mobile data before ModelDownloads starts the work. Each ModelRow
 * gets its ModelState from rememberModelState, which follows the WorkManager unique work for that
 * model. Screen-level state (revision, noSpace, pendingDelete) carries events that the work flow
 * does not report back into the rows.
 */
package app.mcut.settings

import android.Manifest
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.work.WorkManager
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.NotificationAsk
import app.mcut.ui.TAP_TARGET
import uniffi.mcut_ffi.SpeechEngineRecord
import uniffi.mcut_ffi.SpeechModelRecord
import uniffi.mcut_ffi.formatDecimal
import java.util.Locale

/**
 * Captions settings: every engine, each followed by the models it can run.
 * Picking a model also makes its engine active.
 */
@Composable
fun CaptionsEngineScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Passed to every ModelRow and only incremented after a confirmed delete, so a change here
    // makes each row's rememberModelState compute again.
    var revision by remember { mutableIntStateOf(0) }
    // Maps a model id to the bytes still needed. Entries are added when the downloader reports no
    // space, and removed when that model's download starts or the model is deleted. An entry here
    // wins over the state's own noSpace value in ModelRow.
    var noSpace by remember { mutableStateOf<Map<String, ULong>>(emptyMap()) }
    // A non-null value shows the delete confirmation dialog below the page. Dismissing or
    // answering the dialog sets it back to null.
    var pendingDelete by remember { mutableStateOf<SpeechModelRecord?>(null) }
    // The same downloader is used for every model row, so a single cellular dialog and permission
    // request serve the whole list.
    val download = rememberModelDownloader(onNoSpace = { model, missing ->
        noSpace = noSpace + (model.id to missing)
    }, onStarted = { started -> noSpace = noSpace - started.id })

    Page(stringResource(R.string.captions_engine), onBack) {
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = Tokens.Spacing.lg, vertical = Tokens.Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            // Read once per composition and compared with each engine id, so at most one engine
            // row shows as selected.
            val chosen = CaptionsEngine.chosenEngine
            CaptionsEngine.engines.forEachIndexed { index, engine ->
                val picked = engine.id == chosen
                // Tapping an engine row keeps the model chosenEngineModel picks for it, so
                // switching engines does not lose that engine's own model choice.
                EngineRow(
                    engine,
                    picked,
                    { CaptionsEngine.choose(engine.id, chosenEngineModel(engine)) },
                    if (index > 0) Modifier.padding(top = Tokens.Spacing.sm) else Modifier,
                )
                // The engine's models sit directly under it; picking one also
                // picks the engine.
                val selected = CaptionsEngine.chosenModel(engine.id)
                // A model row is checked only when its engine is the active one. The model
                // remembered for an inactive engine shows no check until that engine is picked
                // again.
                CaptionsEngine.modelsOf(engine.id).forEach { model ->
                    val current = engine.id == chosen && selected?.id == model.id
                    ModelRow(
                        model,
                        chosen = current,
                        revision = revision,
                        noSpace = noSpace[model.id],
                        onPick = { CaptionsEngine.choose(model.engine, model.id) },
                        onDownload = { download(model) },
                        onCancel = { ModelDownloads.cancel(context, model.id) },
                        onDelete = { pendingDelete = model },
                    )
                }
            }
            // Shown only when some model asks before using mobile data.
            if (CaptionsEngine.models.any { it.askBeforeMobileData }) {
                // The switch value comes from CaptionsEngine.cellularModels, and a change is
                // handed to ModelDownloads, so the screen holds no copy of it.
                CellularSwitch(CaptionsEngine.cellularModels, { ModelDownloads.setCellularModels(context, it) }, Modifier.padding(top = Tokens.Spacing.md))
            }
        }
    }

    // On confirm the dialog is closed first, then the files are deleted, then any stale no-space
    // note for the model is dropped. Last, revision is bumped so the row drops its Ready state.
    pendingDelete?.let { model ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingDelete = null
                        ModelDownloads.delete(context, model.id)
                        noSpace = noSpace - model.id
                        revision += 1
                    },
                    modifier = Modifier.testTag("model.deleteConfirm"),
                ) {
                    Text(stringResource(R.string.captions_model_delete))
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }, modifier = Modifier.testTag("model.deleteCancel")) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
            modifier = Modifier.semantics { testTagsAsResourceId = true },
            text = {
                Text(
                    stringResource(R.string.captions_model_delete_confirm, CaptionsEngine.modelTitle(context, model), CaptionsEngine.megabytes(model.sizeBytes)),
                )
            },
        )
    }
}

/**
 * Returns a function that starts a model download. In order, it reports missing space through
 * onNoSpace, asks for notification permission the first time, and asks about mobile data when
 * ModelDownloads.asksFirst says so. onStarted runs only once work has actually been handed to
 * ModelDownloads, and it never runs when the user cancels the cellular dialog.
 */
@Composable
fun rememberModelDownloader(onNoSpace: (SpeechModelRecord, ULong) -> Unit, onStarted: (SpeechModelRecord) -> Unit = {}): (SpeechModelRecord) -> Unit {
    val context = LocalContext.current
    // Holds the model waiting for the mobile-data answer; while non-null the cellular dialog is
    // shown.
    var pendingDownload by remember { mutableStateOf<SpeechModelRecord?>(null) }
    // Held so an away-and-back cannot lose it.
    var pendingModelId by rememberSaveable { mutableStateOf<String?>(null) }
    // The grant result is ignored, so the download goes on whether the permission was granted or
    // denied.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
        val model = CaptionsEngine.models.firstOrNull { it.id == pendingModelId }
        pendingModelId = null
        if (model != null) proceedDownload(context, onStarted, { pendingDownload = it }, model)
    }
    // The dialog has two confirm buttons, one to use mobile data now and one to wait for Wi-Fi;
    // each passes its answer to answerCellular. Cancel only clears pendingDownload and does not
    // start anything.
    pendingDownload?.let { model ->
        AlertDialog(
            onDismissRequest = { pendingDownload = null },
            confirmButton = {
                TextButton(
                    onClick = { answerCellular(context, model, onStarted, { pendingDownload = it }, true) },
                    modifier = Modifier.testTag("model.useCellular"),
                ) { Text(stringResource(R.string.captions_model_use_cellular)) }
                TextButton(
                    onClick = { answerCellular(context, model, onStarted, { pendingDownload = it }, false) },
                    modifier = Modifier.testTag("model.waitWifi"),
                ) { Text(stringResource(R.string.captions_model_wait_wifi)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDownload = null }) { Text(stringResource(R.string.common_cancel)) }
            },
            modifier = Modifier.semantics { testTagsAsResourceId = true },
            text = { Text(stringResource(R.string.captions_model_cellular, CaptionsEngine.megabytes(model.sizeBytes))) },
        )
    }
    // A space shortfall stops the download before the permission or cellular questions are asked.
    val download: (SpeechModelRecord) -> Unit = { model ->
        val missing = ModelDownloads.missingSpace(context, model)
        if (missing != null) onNoSpace(model, missing)
        // The notification permission is asked once, before the first download.
        else if (NotificationAsk.needed(context, "askedNotificationsForModels")) {
            // The ask is recorded before the system prompt opens, so dismissing the prompt still
            // counts as asked and the next download skips it.
            NotificationAsk.asked(context, "askedNotificationsForModels")
            pendingModelId = model.id
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else proceedDownload(context, onStarted, { pendingDownload = it }, model)
    }
    return download
}

/**
 * When ModelDownloads.asksFirst says the user must be asked first, askCellular shows the dialog
 * and nothing starts yet. Otherwise work starts at once and onStarted clears any no-space note.
 */
private fun proceedDownload(context: Context, onStarted: (SpeechModelRecord) -> Unit, askCellular: (SpeechModelRecord) -> Unit, model: SpeechModelRecord) {
    if (ModelDownloads.asksFirst(context, model)) askCellular(model) else {
        ModelDownloads.start(context, model)
        onStarted(model)
    }
}

/**
 * The dialog is closed first through askCellular(null). Then the user's answer goes to
 * ModelDownloads, and onStarted reports that the model's download has been started.
 */
private fun answerCellular(
    context: Context,
    model: SpeechModelRecord,
    onStarted: (SpeechModelRecord) -> Unit,
    askCellular: (SpeechModelRecord?) -> Unit,
    cellular: Boolean,
) {
    askCellular(null)
    ModelDownloads.answerCellular(context, model, cellular)
    onStarted(model)
}

@Composable
fun rememberModelState(model: SpeechModelRecord, revision: Int = 0): ModelState {
    val context = LocalContext.current
    // Keyed on model.id so the same flow is kept across recompositions, and a new one is built
    // only for a different model.
    val work = remember(model.id) { WorkManager.getInstance(context).getWorkInfosForUniqueWorkFlow(ModelDownloads.workName(model.id)) }
    val infos by work.collectAsState(emptyList())
    // A running or queued entry wins over finished ones. For example, [SUCCEEDED, RUNNING] gives
    // RUNNING, and with only finished entries the last one in the list is used.
    val info = infos.firstOrNull { !it.state.isFinished } ?: infos.lastOrNull()
    val network = rememberNetwork()
    // Re-read on work, network and revision changes; a delete bumps the
    // revision since the work flow cannot see a file go away.
    return remember(info, revision, network) { modelState(context, model, info, network) }
}

/**
 * For the "system" engine the global CaptionsEngine.model is passed unchanged. Any other engine
 * uses its own chosen model id, and falls back to the global model when it has none.
 */
private fun chosenEngineModel(engine: SpeechEngineRecord): String? = if (engine.id == "system") CaptionsEngine.model else (CaptionsEngine.chosenModel(engine.id)?.id ?: CaptionsEngine.model)

/**
 * The row acts as a radio button: it sets selected semantics, shows a check only when selected,
 * and is tagged with the engine's a11yId for tests.
 */
@Composable
private fun EngineRow(engine: SpeechEngineRecord, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Row(
        modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.rowMinHeight)
            .clip(RoundedCornerShape(Tokens.Radius.md))
            .background(Tokens.Colors.surface)
            .clickable(onClick = onClick, role = Role.RadioButton)
            .semantics { this.selected = selected }
            .testTag(engine.a11yId)
            .padding(Tokens.Spacing.md),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        verticalAlignment = Alignment.Top,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs)) {
                Text(CaptionsEngine.engineTitle(context, engine.id), color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body, fontWeight = FontWeight.SemiBold)
                if (engine.experimental) ExperimentalTag()
            }
            // The note line is left out when engineNote returns null, so the row shrinks to the
            // title alone.
            CaptionsEngine.engineNote(context, engine)?.let { Text(it, color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.label) }
        }
        if (selected) Icon(McutIcons.check, contentDescription = null, Modifier.size(Tokens.Size.iconDock), tint = Tokens.Colors.accent)
    }
}

/**
 * Small pill label shown beside the title of engines marked experimental.
 */
@Composable
private fun ExperimentalTag() {
    Text(
        stringResource(R.string.captions_experimental),
        modifier = Modifier.background(Tokens.Colors.trackOverlay, CircleShape).padding(horizontal = Tokens.Spacing.sm, vertical = Tokens.Spacing.xs / 2),
        color = Tokens.Colors.onAccent,
        fontSize = Tokens.FontSize.caption,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Renders one model as a label, which picks the model, plus an action that depends on ModelState.
 * Ready offers delete, Downloading shows a percent and cancel, Waiting offers cancel, and Missing
 * offers download with the size.
 */
@Composable
private fun ModelRow(
    model: SpeechModelRecord,
    chosen: Boolean,
    revision: Int,
    noSpace: ULong?,
    onPick: () -> Unit,
    onDownload: () -> Unit,
    onCancel: () -> Unit,
    onDelete: () -> Unit,
) {
    val context = LocalContext.current
    val state = rememberModelState(model, revision)
    // Narrow rows, measured at the user's font scale, put the action under
    // the label.
    BoxWithConstraints(Modifier.padding(start = Tokens.Spacing.lg).fillMaxWidth()) {
        // Dividing by fontScale makes large text stack sooner. For example, 360dp of width at
        // fontScale 1.5 is compared as 240dp against stackBelowWidth.
        val stacked = maxWidth / LocalDensity.current.fontScale < Tokens.Size.stackBelowWidth
        // Widest share of the row the action may take beside the label.
        val actionWeight = 0.45f

        @Composable
        fun label(modifier: Modifier) = Row(
            modifier.heightIn(min = Tokens.Size.rowMinHeight).clickable(onClick = onPick, role = Role.RadioButton).semantics { this.selected = chosen },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        ) {
            // The check is drawn transparent rather than left out, so titles stay lined up whether
            // or not the row is chosen.
            Icon(McutIcons.check, contentDescription = null, Modifier.size(Tokens.Size.iconDock), tint = if (chosen) Tokens.Colors.accent else Color.Transparent)
            Column(Modifier.padding(vertical = Tokens.Spacing.xs), verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs / 2)) {
                Text(CaptionsEngine.modelTitle(context, model), color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body)
                // Size is shown once the model is on the device.
                if (state == ModelState.Ready) {
                    Text(stringResource(R.string.unit_megabytes, CaptionsEngine.megabytes(model.sizeBytes)), color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.caption)
                }
                // Why a missing model is not ready: no space, broken, failed,
                // or fetched when chosen.
                if (state is ModelState.Missing) {
                    // The screen's fresh no-space report takes precedence over the one carried in
                    // the state.
                    val missing = noSpace ?: state.noSpace
                    // Only the first matching reason is shown, in the order space, broken, failed,
                    // on demand. A missing model that is not chosen and has no problem shows no
                    // reason.
                    when {
                        missing != null -> Text(stringResource(R.string.captions_model_no_space, CaptionsEngine.megabytes(missing)), color = Tokens.Colors.danger, fontSize = Tokens.FontSize.caption)
                        state.broken -> Text(stringResource(R.string.captions_model_broken), color = Tokens.Colors.danger, fontSize = Tokens.FontSize.caption)
                        state.failed -> Text(stringResource(R.string.captions_model_failed), modifier = Modifier.testTag("model.failed"), color = Tokens.Colors.danger, fontSize = Tokens.FontSize.caption)
                        chosen -> Text(stringResource(R.string.captions_model_on_demand), color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.caption)
                    }
                }
                if (state is ModelState.Waiting) ModelWaiting(state, Tokens.FontSize.caption)
            }
        }

        @Composable
        fun action() = when (state) {
            ModelState.Ready -> RowButton(stringResource(R.string.captions_model_delete), Tokens.Colors.danger, onDelete, Modifier.testTag("model.delete"))
            is ModelState.Downloading -> {
                // state.done is a fraction, so 0.426 becomes 42.6. It is clamped to 0–100 and then
                // formatted with zero fraction digits for the default locale's language tag.
                val percent = (state.done * 100f).toDouble().coerceIn(0.0, 100.0)
                Text(stringResource(R.string.captions_model_downloading, formatDecimal(percent, 0u, Locale.getDefault().toLanguageTag())), color = Tokens.Colors.textSecondary, fontSize = Tokens.FontSize.label, maxLines = 1)
                RowButton(stringResource(R.string.common_cancel), Tokens.Colors.accent, onCancel, Modifier.testTag("model.cancel"))
            }
            is ModelState.Waiting -> RowButton(stringResource(R.string.common_cancel), Tokens.Colors.accent, onCancel, Modifier.testTag("model.cancel"))
            is ModelState.Missing -> RowButton(
                stringResource(R.string.captions_model_download, CaptionsEngine.megabytes(model.sizeBytes)),
                Tokens.Colors.accent,
                onDownload,
                Modifier.testTag("model.download"),
            )
        }

        // The shared rounded background, used by both the stacked Column and the side-by-side Row.
        val shell = Modifier.fillMaxWidth().heightIn(min = Tokens.Size.rowMinHeight).clip(RoundedCornerShape(Tokens.Radius.md)).background(Tokens.Colors.surfaceRaised).padding(horizontal = Tokens.Spacing.md)
        if (stacked) {
            Column(shell, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                label(Modifier.fillMaxWidth())
                // In the stacked layout the action sits under the label, pushed to the end edge.
                Row(Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) { action() }
            }
        } else {
            Row(shell, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
                label(Modifier.weight(1f))
                // Capped so the action cannot crowd out the label.
                val actionFrame = this@BoxWithConstraints.maxWidth * actionWeight
                Row(Modifier.widthIn(max = actionFrame), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) { action() }
            }
        }
    }
}

/**
 * The text differs by whether the wait is for Wi-Fi. The font size is a parameter so callers
 * outside this screen can size it themselves.
 */
@Composable
fun ModelWaiting(state: ModelState.Waiting, fontSize: TextUnit, modifier: Modifier = Modifier) = Text(
    stringResource(if (state.wifi) R.string.captions_model_waiting_wifi else R.string.captions_model_waiting),
    modifier.testTag("model.waiting"),
    color = Tokens.Colors.textSecondary,
    fontSize = fontSize,
)

/**
 * The whole row is the toggle target with Switch role, so tapping anywhere flips the setting and
 * the row is one accessibility node.
 */
@Composable
private fun CellularSwitch(on: Boolean, onChange: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.rowMinHeight)
            .clip(RoundedCornerShape(Tokens.Radius.md))
            .background(Tokens.Colors.surface)
            .toggleable(on, role = Role.Switch, onValueChange = onChange)
            .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.sm)
            .testTag("settings.cellularModels"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.md),
    ) {
        Text(stringResource(R.string.captions_cellular_setting), Modifier.weight(1f), color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body)
        // With onCheckedChange null the Switch only displays the value; the row's toggleable
        // handles every tap.
        Switch(
            checked = on,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(checkedThumbColor = Tokens.Colors.onAccent, checkedTrackColor = Tokens.Colors.accent),
        )
    }
}

/**
 * Keeps at least TAP_TARGET height even for short labels, and wraps long titles to two lines
 * aligned to the end.
 */
@Composable
private fun RowButton(title: String, color: Color, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(modifier.heightIn(min = TAP_TARGET).clip(RoundedCornerShape(Tokens.Radius.sm)).clickable(onClick = onClick, role = Role.Button).padding(horizontal = Tokens.Spacing.xs), contentAlignment = Alignment.Center) {
        Text(title, color = color, fontSize = Tokens.FontSize.label, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End, maxLines = 2)
    }
}
