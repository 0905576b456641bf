/*
 * Renders the home screen: a header with record, AI and settings actions, an optional banner for
 * the draft chosen by aiCreateDraft, a list of the other drafts, and capture sources when
 * Account.isAvailable(). HomeScreen collects store.drafts and keeps local state for each overlay
 * (rename, delete, capture, record, task name), showing that overlay whenever its state is
 * non-null. Both import handlers share the importing flag, so only one import coroutine starts at
 * a time, and they clear importError before launching. Most store writes go through store.post,
 * but the task-name save calls store.save directly.
 */
package app.mcut.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.mcut.Draft
import app.mcut.ProjectStore
import app.mcut.R
import app.mcut.account.Account
import app.mcut.account.ConflictBanner
import app.mcut.account.SignedOutBanner
import app.mcut.account.Sync
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.record.RecordMode
import app.mcut.ui.IconButton
import app.mcut.ui.PrimaryButton
import app.mcut.ui.Wordmark
import kotlinx.coroutines.launch

@Composable
fun HomeScreen(store: ProjectStore, onOpenProject: (String) -> Unit, onNewProject: () -> Unit, onSettings: () -> Unit, onConnectAi: () -> Unit) {
    // Each emission from store.drafts recomposes the screen, so continueDraft and inProgress are
    // recomputed from the latest list.
    val drafts by store.drafts.collectAsState()
    val continueDraft = drafts.aiCreateDraft()
    // The banner draft is dropped from the list by id so it never appears twice; when
    // continueDraft is null, no id matches and every draft stays in the list.
    val inProgress = drafts.filter { it.id != continueDraft?.id }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each nullable state below drives one overlay further down: setting it shows that dialog or
    // sheet, and resetting it to null closes it.
    var selectedDraft by remember { mutableStateOf<Draft?>(null) }
    var deleteTarget by remember { mutableStateOf<Draft?>(null) }
    var captureDraftId by remember { mutableStateOf<String?>(null) }
    var recordDraftId by remember { mutableStateOf<String?>(null) }
    // Pairs the draft returned by addTaskToEvidenceDraft with the pending recording's capture
    // count. For example, a recording with 3 captures gives (task, 3), which TaskNameDialog
    // receives.
    var pendingTask by remember { mutableStateOf<Pair<Draft, Int>?>(null) }
    var recordMode by remember { mutableStateOf<RecordMode?>(null) }
    // `importing` guards against starting a second import while one is running
    var importing by remember { mutableStateOf(false) }
    // Unlike importing, this flag uses rememberSaveable, so an error state survives activity
    // recreation while the in-flight guard resets to false.
    var importError by rememberSaveable { mutableStateOf(false) }
    // Calls that arrive while importing is true are ignored. The task tag is read from context
    // when the call is made. importItems gets setter lambdas so it can reset importing and raise
    // importError from inside the coroutine. That coroutine runs in rememberCoroutineScope, which
    // is cancelled when HomeScreen leaves composition.
    val onItemsLoaded: (List<Draft>) -> Unit = { items ->
        if (!importing) {
            importing = true
            importError = false
            val tag = selectedTaskTag(context)
            scope.launch { importItems(store, onOpenProject, tag, items, { importing = it }, { importError = true }) }
        }
    }
    // Same guard as onItemsLoaded, but for items aimed at a specific draft; it passes the context
    // itself instead of a precomputed tag.
    val onItemsLoadedForDraft: (Draft, List<Draft>) -> Unit = { draft, items ->
        if (!importing) {
            importing = true
            importError = false
            scope.launch {
                importItemsForDraft(store, onOpenProject, draft, items, context, { importing = it }, { importError = true })
            }
        }
    }
    // LaunchedEffect(Unit) runs once each time HomeScreen enters composition, not on
    // recomposition. It first hands any externally imported items to the two handlers above, then
    // checks for a pending recording.
    LaunchedEffect(Unit) {
        context.consumeImportedItems(onItemsLoaded, { importError = true }) { draft, items ->
            onItemsLoadedForDraft(draft, items)
        }
        // pick up a pending recording once and offer it for review
        val pending = ActivityRootBinding.takePendingRecording() ?: return@LaunchedEffect
        // If the store returns no task, pendingTask stays null and no name dialog opens.
        val task = store.addTaskToEvidenceDraft(pending.output)
        if (task != null) {
            pendingTask = task to pending.captures.size
        }
    }

    // The bottom menu reacts only to SETTINGS and RECORD; selecting HOME or any other item does
    // nothing.
    Screen(bottomBar = {
        BottomMenu(
            selected = MenuItem.HOME, onSelect = { item ->
                when (item) {
                    MenuItem.SETTINGS -> onSettings()
                    MenuItem.RECORD -> {
                        // When recordMode is null or its supported flag is not true, this only
                        // navigates to a new project. Otherwise it first posts onStartRecord,
                        // whose callback sets recordDraftId and so opens the record sheet.
                        if (recordMode?.supported != true) onNewProject() else {
                            store.post { onStartRecord(store) { recordDraftId = it } }
                            onNewProject()
                        }
                    }
                    else -> Unit
                }
            }
        )
    }) {
        Column(verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md), modifier = Modifier.padding(Tokens.Spacing.lg)) {
            // The header's record action always posts onStartRecord through the store, and the
            // draft id it reports opens RecordSheet.
            Top(
                onSettings = onSettings,
                onConnectAi = onConnectAi,
                onRecord = { store.post { onStartRecord(store) { recordDraftId = it } } },
                onNewProject = onNewProject,
            )
            if (continueDraft != null) {
                // For a draft tied to an existing project, Capture opens CaptureSheet by setting
                // captureDraftId; any other draft is opened directly. onRecordTask calls
                // onStartRecord without store.post, unlike the header and bottom-menu paths.
                AiCreateBanner(
                    store = store,
                    draft = continueDraft,
                    onOpenCapture = {
                        if (store.isDraftForExistingProject(continueDraft)) captureDraftId = continueDraft.id
                        else onOpenProject(continueDraft.id)
                    },
                    onRecordTask = {
                        onStartRecord(store) { recordDraftId = it }
                    },
                    onReview = { onOpenProject(continueDraft.id) },
                    onDelete = { deleteTarget = continueDraft },
                )
            }
            // Rename and delete only set state, which opens the dialogs below. Duplicate is posted
            // straight to the store with no confirmation.
            if (inProgress.isNotEmpty()) {
                AiProjects(
                    list = inProgress,
                    onOpen = onOpenProject,
                    onRename = { selectedDraft = it },
                    onDuplicate = { draft ->
                        store.post {
                            // The copy's name comes from R.string.draft_copy_name, with the source
                            // draft's name passed in as its argument.
                            store.duplicate(draft.id) { name -> context.getString(R.string.draft_copy_name, name) }
                        }
                    },
                    onDelete = { deleteTarget = it },
                )
            }
            // targetDraftId is null whenever no banner draft exists, so capture sources then have
            // no preferred draft.
            if (Account.isAvailable()) {
                // import is disabled in an empty workspace
                CaptureSources(
                    onItemsLoaded = onItemsLoaded,
                    onItemsLoadedForDraft = onItemsLoadedForDraft,
                    onError = { importError = true },
                    enabled = store.drafts.value.isNotEmpty(),
                    targetDraftId = continueDraft?.id,
                )
            }
        }
    }

    // onConfirm clears selectedDraft before posting the rename. The lambda still holds the draft
    // captured by let, so it.id stays valid after the state is cleared.
    selectedDraft?.let {
        RenameProjectDialog(
            initialName = it.name,
            onConfirm = { name ->
                selectedDraft = null
                store.post { store.rename(it.id, name) }
            },
            onDismiss = { selectedDraft = null },
        )
    }

    // Confirming clears deleteTarget, posts the store delete, and calls Sync.deleted with the
    // draft's id and sync value directly rather than through store.post.
    deleteTarget?.let {
        ConfirmBottomSheet(
            primaryLabel = context.getString(R.string.home_delete_banner),
            primaryDestructive = true,
            onPrimary = {
                deleteTarget = null
                store.post { store.delete(it.id) }
                Sync.deleted(it.id, it.sync)
            },
            onDismiss = { deleteTarget = null },
        ) {
            // The sheet title names the draft being removed, formatted through
            // R.string.home_remove_draft_title.
            Text(context.getString(R.string.home_remove_draft_title, it.name), style = Tokens.Typography.bodyDefault, fontWeight = FontWeight.SemiBold)
        }
    }

    // onCreated closes the sheet before opening the newly created project by its returned id.
    captureDraftId?.let { draftId ->
        CaptureSheet(
            preferredDraftId = draftId,
            onDismiss = { captureDraftId = null },
            onCreated = { id -> captureDraftId = null; onOpenProject(id) },
        )
    }
    // onStarted navigates to a new project only if ActivityRootBinding reports an active
    // recording; only the else branch clears recordDraftId.
    recordDraftId?.let { draftId ->
        RecordSheet(
            preferredDraftId = draftId,
            relatedProjectsToken = null,
            onDismiss = { recordDraftId = null },
            onStarted = { if (ActivityRootBinding.recording.value != null) onNewProject() else recordDraftId = null },
        )
    }
    // On save, the name is cut to its first SYNC_FILENAME_CAP characters, and the draft is marked
    // dirty and saved synchronously before the project opens. Dismissing just clears pendingTask
    // and keeps the task's existing name.
    pendingTask?.let { (task, captureCount) ->
        TaskNameDialog(
            task = task, captureCount = captureCount,
            onSave = { name ->
                pendingTask = null
                // persist the task name on this draft
                task.name = name.take(SYNC_FILENAME_CAP)
                task.dirty = true
                store.save(task)
                onOpenProject(task.id)
            },
            onDismiss = { pendingTask = null },
        )
    }
}

/**
 * Header block declared on ColumnScope, so its row, banners and New Project button become children
 * of the caller's Column and share its spacing. The AI button appears only when
 * Account.isAvailable(). Sync.conflict and Account.signedOutByServer are read during composition
 * to decide which banners appear.
 */
@Composable
private fun ColumnScope.Top(
    onSettings: () -> Unit,
    onConnectAi: () -> Unit,
    onRecord: () -> Unit,
    onNewProject: () -> Unit,
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Wordmark()
        // The weighted spacer takes all leftover width, which keeps the wordmark at the left and
        // pushes the icon buttons to the right edge.
        Spacer(Modifier.weight(1f))
        IconButton(
            icon = McutIcons.record, contentDescription = stringResource(R.string.record_title),
            onClick = onRecord, modifier = Modifier.testTag("home.record"), tint = Tokens.Colors.textSecondary,
        )
        if (Account.isAvailable()) {
            IconButton(
                icon = McutIcons.sparkles, contentDescription = stringResource(R.string.home_ai),
                onClick = onConnectAi, modifier = Modifier.testTag("home.ai"), tint = Tokens.Colors.accent,
            )
        }
        IconButton(
            icon = McutIcons.settings, contentDescription = stringResource(R.string.home_settings),
            onClick = onSettings, modifier = Modifier.testTag("home.settings"), tint = Tokens.Colors.textSecondary,
        )
    }
    // sync conflict and server sign-out banners
    if (Sync.conflict) ConflictBanner()
    if (Account.signedOutByServer) SignedOutBanner()
    // The New Project button sits below the header row and any banners, using the large button
    // size and title text size.
    PrimaryButton(
        stringResource(R.string.home_new_project),
        onNewProject,
        modifier = Modifier.testTag("home.newProject"),
        size = Tokens.Size.buttonLg,
        textSize = Tokens.FontSize.title,
        textWeight = FontWeight.Bold,
        icon = McutIcons.plus,
    )
}

/**
 * Renders a heading and one card per draft, in list order. Tapping a card and choosing Open from
 * its menu both call onOpen with the draft id, and each card shows a round swatch in the draft's
 * project color.
 */
@Composable
private fun AiProjects(
    list: List<Draft>,
    onOpen: (String) -> Unit,
    onRename: (Draft) -> Unit,
    onDuplicate: (Draft) -> Unit,
    onDelete: (Draft) -> Unit,
) {
    Column {
        PReadText(
            stringResource(R.string.home_projects),
            modifier = Modifier.padding(horizontal = Tokens.Spacing.sm, vertical = Tokens.Spacing.md),
        )
        Column(verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
            // forEach composes every card eagerly without keys, so the whole list is built each
            // time it recomposes.
            list.forEach { draft ->
                val color = draft.projectColor()
                PCard(onClick = { onOpen(draft.id) }) {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(Tokens.Spacing.md)) {
                        Box(
                            modifier = Modifier
                                .size(24.dp)
                                .clip(RoundedCornerShape(Tokens.Radius.pill))
                                .background(color.base),
                        )
                        Spacer(Modifier.width(Tokens.Spacing.sm))
                        // The weighted column gives the name all space left beside the swatch and
                        // menu, so long names end in an ellipsis instead of pushing the menu out.
                        Column(Modifier.weight(1f)) {
                            Text(
                                draft.effectiveName,
                                style = Tokens.Typography.labelBold,
                                color = Tokens.Colors.textPrimary,
                                fontWeight = FontWeight.Medium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        ProjectActionsMenu(
                            onOpen = { onOpen(draft.id) },
                            onRename = { onRename(draft) },
                            onDuplicate = { onDuplicate(draft) },
                            onDelete = { onDelete(draft) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Each menu instance keeps its own expanded flag. Every item closes the menu before invoking its
 * callback, so the dropdown is already dismissed when a dialog or navigation follows.
 */
@Composable
private fun ProjectActionsMenu(
    onOpen: () -> Unit,
    onRename: () -> Unit,
    onDuplicate: () -> Unit,
    onDelete: () -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(
            icon = McutIcons.ellipsis,
            contentDescription = stringResource(R.string.common_actions),
            onClick = { expanded = true },
            modifier = Modifier.testTag("projectActions.menu"),
        )
        // onDismissRequest collapses the menu on an outside tap or back press without firing any
        // action.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            DropdownMenuItem(text = { Text(stringResource(R.string.common_open)) }, onClick = { expanded = false; onOpen() })
            DropdownMenuItem(text = { Text(stringResource(R.string.home_rename)) }, onClick = { expanded = false; onRename() })
            DropdownMenuItem(text = { Text(stringResource(R.string.home_duplicate)) }, onClick = { expanded = false; onDuplicate() })
            DropdownMenuItem(text = { Text(stringResource(R.string.common_delete)) }, onClick = { expanded = false; onDelete() })
        }
    }
}

/**
 * Banner for a pending AI-created draft.
 */
@Composable
private fun AiCreateBanner(
    store: ProjectStore,
    draft: Draft,
    onOpenCapture: () -> Unit,
    onRecordTask: () -> Unit,
    onReview: () -> Unit,
    onDelete: () -> Unit,
) {
    // Shows an avatar letter, the draft name, a status line, a hint row and one primary button.
    // The status text, hint text, button label and button action all switch on
    // store.isDraftForExistingProject(draft).
    val color = draft.projectColor()
    val sparkle: ImageVector = McutIcons.sparkles
    PCard(accentColor = Tokens.Colors.accent) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(Tokens.Spacing.md)) {
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(RoundedCornerShape(Tokens.Radius.sm))
                    .background(color.base),
                contentAlignment = Alignment.Center,
            ) {
                // Uses the first character of the name, uppercased. A name such as "demo" gives
                // "D", and a blank or whitespace-only name gives "?".
                Text(
                    (draft.effectiveName.ifBlank { "?" }).take(1).uppercase(),
                    style = Tokens.Typography.labelBold,
                    color = color.contrast,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.width(Tokens.Spacing.sm))
            Column(Modifier.weight(1f)) {
                Text(
                    draft.effectiveName,
                    style = Tokens.Typography.labelBold,
                    color = Tokens.Colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Existing-project drafts say they need a capture; all other drafts are labelled
                // as a task draft.
                Text(
                    if (store.isDraftForExistingProject(draft)) stringResource(R.string.home_ai_needs_capture)
                    else stringResource(R.string.home_ai_task_draft),
                    style = Tokens.Typography.captionMedium,
                    color = Tokens.Colors.accent,
                    maxLines = 1,
                )
            }
            // Open, Rename and Duplicate all route to onReview, which opens the project; only
            // Delete has its own action.
            ProjectActionsMenu(
                onOpen = onReview,
                onRename = onReview,
                onDuplicate = onReview,
                onDelete = onDelete,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = Tokens.Spacing.md, end = Tokens.Spacing.md, bottom = Tokens.Spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(sparkle, contentDescription = null, tint = Tokens.Colors.accent, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(Tokens.Spacing.xs))
            // The hint invites further building for existing-project drafts and a recording prompt
            // otherwise, using the same condition as the button below.
            Text(
                if (store.isDraftForExistingProject(draft)) stringResource(R.string.home_ai_keep_building)
                else stringResource(R.string.home_ai_record_prompt),
                style = Tokens.Typography.captionMedium,
                color = Tokens.Colors.textSecondary,
                modifier = Modifier.weight(1f),
            )
        }
        // Label and action come from the same test: an existing-project draft shows the capture
        // title and calls onOpenCapture, and any other draft shows the record title and calls
        // onRecordTask.
        PrimaryButton(
            text = if (store.isDraftForExistingProject(draft)) stringResource(R.string.capture_add_title)
            else stringResource(R.string.record_title),
            onClick = {
                if (store.isDraftForExistingProject(draft)) onOpenCapture()
                else onRecordTask()
            },
            size = ButtonSize.Md,
            modifier = Modifier.fillMaxWidth().padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.sm),
        )
    }
}
