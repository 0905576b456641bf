/*
 * Builds the Projects home screen: HomeScreen loads drafts and user material folders into Compose
 * state, holds the dialog and import state, and passes both to HomeScreenContent as values and
 * callbacks, while AiCard draws one AI project card with its own long-press menu. Drafts reload by
 * bumping a counter that keys their producer, and returning to the foreground bumps it. Every
 * import, whether started from a menu action or adopted from the share bus, ends in reportImport,
 * which clears the busy flag and sets the status. Repository and editor work is launched on the
 * injected appScope rather than a composition-bound scope.
 */
package app.mcut.home

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.mcut.Draft
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.DurationPill
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject

/** The root Projects surface. */
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    repo: DraftRepository = koinInject(),
    settings: SettingsStore = koinInject(),
    platform: Platform = koinInject(),
    appScope: CoroutineScope = koinInject(),
    shareBus: ShareIntentBus = koinInject(),
    onOpenEditor: (projectId: String) -> Unit,
    onOpenManageSpace: () -> Unit = {},
    onOpenBatch: () -> Unit = {},
) {
    // Both LaunchedEffects below are keyed on this value, so each foreground change cancels and
    // restarts them.
    val appForeground by rememberAppForeground()
    // This counter is used only as a key for the drafts producer; incrementing it cancels the
    // running producer and starts a new one that reads the list again.
    var draftsReload by remember { mutableStateOf(0) }
    // Null means the list has not loaded yet, which is different from an empty list. An
    // OmegaDraftRepository streams every update; other repositories are read here and read again
    // each time draftsReload changes.
    val drafts by produceState<List<Draft>?>(null, draftsReload) {
        // For this repository, collect suspends for the producer's whole life, so every emitted
        // list replaces the value until draftsReload restarts it.
        if (repo is OmegaDraftRepository) {
            repo.drafts.collect { value = it }
        } else {
            // The first list is published before any seeding, so the grid can show without waiting
            // for demo projects.
            val first = repo.list()
            value = first

            //Seed demo projects on a fresh install so a new user doesn't start with an empty grid
            if (first.isEmpty() && !settings.demoProjectsOnboardingDismissed.value) {
                // The finally block sets the dismissed flag whether seeding adds projects, returns
                // null or empty, or throws; an exception still propagates after the flag is set.
                try {
                    // A null result becomes an empty set, and only emptiness is checked, so no
                    // refresh or second read happens when nothing was seeded.
                    val seeded = platform.editor.seedDemoProjects()?.toSet().orEmpty()
                    if (seeded.isNotEmpty()) {
                        // The refresh comes before the second list call so that the read can
                        // include the seeded projects.
                        repo.refresh()
                        value = repo.list()
                    }
                } finally {
                    settings.setDemoProjectsOnboardingDismissed(true)
                }
            }
        }
    }
    // The locale is read during composition and captured by the producer; because the folders
    // producer has no keys, a later locale change does not reload the folders.
    val locale = LocalMcutLanguage.current
    val folders by produceState<List<MaterialFolder>>(emptyList()) {
        // Any failure while opening or refreshing the library leaves the folder list empty instead
        // of failing the screen.
        value = runCatching {
            withContext(Dispatchers.Default) {
                val fresh = Factory.open("demo").materialLibrary
                    .refresh(importer = platform.importer, locale = locale)
                // Built-in folders are removed, so only the remaining folders reach
                // HomeScreenContent.
                fresh.folders.filterNot { it.builtIn }
            }
        }.getOrElse { emptyList() }
    }

    // A null value here, and in renaming below, means the matching dialog is hidden.
    var pendingDelete by remember { mutableStateOf<Draft?>(null) }
    var renaming by remember { mutableStateOf<Draft?>(null) }
    var renameText by remember { mutableStateOf("") }
    var confirmDeleteAll by remember { mutableStateOf(false) }
    var importStatus by remember { mutableStateOf<HomeImportStatus?>(null) }
    var importBusy by remember { mutableStateOf(false) }

    // Both menu imports and share-bus imports finish here, so the busy flag is always cleared
    // along with the status. NoUsableVideo and Failed both show as the same Failed status.
    fun reportImport(outcome: ImportOutcome) {
        importBusy = false
        importStatus = when (outcome.status) {
            ImportStatus.Success -> HomeImportStatus.Ready(outcome.projectId)
            ImportStatus.Cancelled -> HomeImportStatus.Cancelled
            ImportStatus.Unsupported -> HomeImportStatus.Unsupported
            ImportStatus.NoUsableVideo, ImportStatus.Failed -> HomeImportStatus.Failed
        }
    }

    // A new handoff is built on every recomposition with the importBusy value current at that
    // moment, and only its bound send function is kept.
    val send = ImportHandoff(
        request = NewProjectRequestHandoff(),
        importBusy = importBusy,
        onStatus = { importStatus = it },
        scope = appScope,
        reportImport = ::reportImport,
    )::send
    // An import is busy from its start until reportImport hears its outcome.
    val toImport = { action: HomeMenuAction -> importBusy = true; send(action) }

    //Reload the project list whenever the app returns to the foreground
    LaunchedEffect(appForeground) {
        // Returning early while in the background means the reload runs only on a change to
        // foreground, including the first composition if the app is already foreground.
        if (!appForeground) return@LaunchedEffect
        repo.list()
        // The refresh runs before the counter bump, so the restarted drafts producer reads data
        // that has already been refreshed.
        repo.refresh()
        draftsReload++
    }

    //Clear any import status and open the project in the editor
    val openProject: (String) -> Unit = { projectId ->
        importStatus = null
        onOpenEditor(projectId)
    }

    //Adopt completed share-queue items as projects
    LaunchedEffect(appForeground, drafts) {
        // Waiting for a loaded list keeps share imports from starting before the drafts are known.
        // Keying on drafts also reruns the import each time a new list arrives.
        if (!appForeground || drafts == null) return@LaunchedEffect
        // Outcomes go through reportImport. A single imported video opens directly through
        // openProject, which also clears the import status.
        shareBus.importSharedVideos(
            importer = platform.importer,
            projectRepo = repo,
            scope = appScope,
            locale = locale,
            onResult = ::reportImport,
            onOpenSingleImport = { openProject(it) },
        )
    }

    // Confirming a rename closes the dialog at once, while the rename and refresh finish later on
    // appScope, so the grid updates only after that refresh.
    val projectActions = ProjectActions(
        renaming = { project: Draft -> renaming = project },
        onRenameName = { renameText = it },
        confirmRename = { target, newName ->
            appScope.launch {
                repo.rename(target.info.id, newName)
                repo.refresh()
            }
            renaming = null
        },
        dismissRename = { renaming = null },
        deleteProject = { project: Draft -> pendingDelete = project },
        duplicateProject = { project: Draft ->
            appScope.launch {
                // Projects with a path are copied by the editor, so a project named "Trip" becomes
                // "Trip copy". Projects without a path are copied only when the repository is an
                // OmegaDraftRepository; otherwise nothing happens.
                if (project.projectPath != null) {
                    val outcome = platform.editor.duplicateProject(project.info.id, "${project.info.name} copy")
                    // The list is refreshed only for a successful outcome; any other outcome
                    // leaves it unchanged.
                    if (outcome is DuplicateOutcome.Success) repo.refresh()
                } else {
                    (repo as? OmegaDraftRepository)?.duplicate(project.info.id)
                }
            }
        },
        shareAiVideo = { project: Draft ->
            appScope.launch { runCatching { platform.editor.shareAiVideo(project.info.id) } }
        },
    )

    // All state is passed down as plain values, and every change comes back through the lambdas,
    // so the state variables above stay owned by HomeScreen.
    HomeScreenContent(
        drafts = drafts,
        folders = folders,
        importStatus = importStatus,
        importBusy = importBusy,
        renaming = renaming,
        renameText = renameText,
        pendingDelete = pendingDelete,
        confirmDeleteAll = confirmDeleteAll,
        projectActions = projectActions,
        hidePendingDelete = { pendingDelete = null },
        setConfirmDeleteAll = { confirmDeleteAll = it },
        clearDoneShareImports = {
            importStatus = null
            shareBus.consumeAll()
        },
        openProject = openProject,
        openManageSpace = onOpenManageSpace,
        openBatch = onOpenBatch,
        fillBatch = toImport,
        importVideo = { toImport(HomeMenuAction.ImportVideo) },
        importProject = { toImport(HomeMenuAction.ImportProject) },
        receiveNewProject = { video, folder -> toImport(HomeMenuAction.NewProjectFromVideo(video, folder)) },
        modifier = modifier,
    )
}

/** Grid card for an AI project; a long press opens its project menu. */
@Composable
private fun AiCard(
    draft: Draft,
    modifier: Modifier,
    onOpen: () -> Unit,
    onRename: () -> Unit,
    onDuplicate: () -> Unit,
    onDelete: () -> Unit,
) {
    // The menu state is local to each card: a long press sets it, and the ProjectMenu dismiss
    // callback clears it.
    var menuOpen by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .combinedClickable(
                role = Role.Button,
                onLongClick = { menuOpen = true },
                onClick = onOpen,
            )
            .testTag("ai.card"),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
    ) {
        // An aspect ratio of 0.75 is width over height, so a card 120 units wide is 160 tall.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.75f)
                .clip(RoundedCornerShape(Tokens.Radius.md))
                .background(Tokens.Colors.surface),
        ) {
            Cover(draft)
            // The badge sits over the cover at the top-start corner and holds the sparkle icon
            // plus an optional "new" label.
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(Tokens.Spacing.xs)
                    .background(Tokens.Colors.accent, CircleShape)
                    .padding(horizontal = Tokens.Spacing.sm, vertical = Tokens.Spacing.xs / 2f),
                horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    McutIcons.Sparkles,
                    contentDescription = null,
                    modifier = Modifier.size(Tokens.Size.iconSm),
                    tint = Tokens.Colors.onAccent,
                )
                val sync = draft.sync
                // The label shows only when sync data exists and has not been seen; drafts with no
                // sync data never show it.
                if (sync != null && !sync.seen) {
                    Text(
                        stringResource(R.string.home_new),
                        color = Tokens.Colors.onAccent,
                        fontSize = Tokens.FontSize.caption,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // The duration pill is aligned inside the cover box, at its bottom-start corner.
            DurationPill(draft.durationLabel, Modifier.align(Alignment.BottomStart))
        }
        Text(
            draft.info.name,
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.label,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The sync message appears only when it is present and not blank, capped at two lines.
        draft.sync?.message?.takeIf { it.isNotBlank() }?.let { message ->
            Text(
                message,
                color = Tokens.Colors.textMuted,
                fontSize = Tokens.FontSize.caption,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        // The arguments are positional, so their order must match ProjectMenu's parameter list.
        ProjectMenu(
            menuOpen,
            { menuOpen = false },
            onRename,
            onDuplicate,
            null,
            onDelete,
            true,
        )
    }
}
