/*
 * McutApp is the root composable: it keeps a saveable list of Route values as the screen stack,
 * whose last entry is the screen shown, and hands push and pop lambdas to each screen. A
 * LaunchedEffect turns AppLaunch.request into stack changes or a new project. While an export runs
 * and an editor is on the stack, it first asks through StopExportDialog. The editor is composed
 * outside the route switch so it can stay mounted under the captions-engine screen. Sync.active
 * follows the start and stop lifecycle events, and McutTheme wraps everything in the dark colors
 * and typography defined here.
 */
package app.mcut

import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import app.mcut.account.AccountScreen
import app.mcut.account.AiSettingsScreen
import app.mcut.account.Sync
import app.mcut.ai.AiProjectScreen
import app.mcut.ai.ConnectAiScreen
import app.mcut.editor.EditorView
import app.mcut.editor.Exports
import app.mcut.editor.StopExportDialog
import app.mcut.generated.Tokens
import app.mcut.home.HomeScreen
import app.mcut.record.RecordSavedPresenter
import app.mcut.record.Recording
import app.mcut.record.SoundRecordings
import app.mcut.settings.CaptionsEngineScreen
import app.mcut.settings.LanguageScreen
import app.mcut.settings.SettingsScreen
import app.mcut.ui.FontScaleAtMost
import kotlinx.coroutines.withContext

// The route list is the navigation stack: back is just "remove one". It is saved
// as route keys; a stack that restores empty falls back to Home.
private val StackSaver = listSaver<SnapshotStateList<Route>, String>(
    save = { it.map { r -> r.key } },
    restore = { keys ->
        mutableStateListOf<Route>().also { list ->
            list.addAll(keys.mapNotNull { Route.of(it) }.ifEmpty { listOf(Route.Home) })
        }
    },
)

/**
 * Every Material text style keeps its font, weight and size but gets unspecified letter spacing
 * and line height instead of Material's values.
 */
private val typography = Typography().run {
    fun TextStyle.plain() = copy(letterSpacing = TextUnit.Unspecified, lineHeight = TextUnit.Unspecified)
    copy(
        displayLarge = displayLarge.plain(),
        displayMedium = displayMedium.plain(),
        displaySmall = displaySmall.plain(),
        headlineLarge = headlineLarge.plain(),
        headlineMedium = headlineMedium.plain(),
        headlineSmall = headlineSmall.plain(),
        titleLarge = titleLarge.plain(),
        titleMedium = titleMedium.plain(),
        titleSmall = titleSmall.plain(),
        bodyLarge = bodyLarge.plain(),
        bodyMedium = bodyMedium.plain(),
        bodySmall = bodySmall.plain(),
        labelLarge = labelLarge.plain(),
        labelMedium = labelMedium.plain(),
        labelSmall = labelSmall.plain(),
    )
}

/**
 * Secondary reuses the accent, so components using either role look the same; the five
 * surface-container roles collapse onto just two tokens, raised and base.
 */
private val colors = darkColorScheme(
    primary = Tokens.Colors.accent,
    onPrimary = Tokens.Colors.onAccent,
    secondary = Tokens.Colors.accent,
    onSecondary = Tokens.Colors.onAccent,
    background = Tokens.Colors.background,
    onBackground = Tokens.Colors.textPrimary,
    surface = Tokens.Colors.surfaceRaised,
    onSurface = Tokens.Colors.textPrimary,
    surfaceVariant = Tokens.Colors.surface,
    onSurfaceVariant = Tokens.Colors.textSecondary,
    error = Tokens.Colors.danger,
    outline = Tokens.Colors.border,
    // The tokens' surface ramp.
    surfaceContainer = Tokens.Colors.surfaceRaised,
    surfaceContainerHigh = Tokens.Colors.surfaceRaised,
    surfaceContainerHighest = Tokens.Colors.surfaceRaised,
    surfaceContainerLow = Tokens.Colors.surface,
    surfaceContainerLowest = Tokens.Colors.surface,
    outlineVariant = Tokens.Colors.border,
)

@Composable
fun McutApp() {
    val context = LocalContext.current
    // remember runs ProjectStore.get only on first composition, so every screen below receives the
    // same store object across recompositions.
    val store = remember { ProjectStore.get(context) }
    // Starts as [Home]; after recreation StackSaver rebuilds it from route keys, dropping keys
    // Route.of cannot map.
    val stack = rememberSaveable(saver = StackSaver) {
        mutableStateListOf<Route>(Route.Home)
    }

    // Typed Boolean only because list add returns one; no caller here uses the result.
    val push: (Route) -> Boolean = { stack.add(it) }
    // Never removes the last entry, so pop alone can't empty the stack.
    val pop: () -> Unit = { if (stack.size > 1) stack.removeAt(stack.lastIndex) }

    // With only Home left the handler is disabled, and back goes to the default handling.
    BackHandler(enabled = stack.size > 1, onBack = pop)

    // A system intent becomes app state here. A shared video opens as a new
    // project. While an export is running and an editor is open, the user is
    // asked first whether to stop the export.
    val launch = AppLaunch.request
    // Plain remember: after recreation the flag starts false, but the effect reruns and raises it
    // again if the request, export and editor are all still there.
    var stopExportAsk by remember { mutableStateOf(false) }
    // Keyed on the flag too, so clearing it reruns this check. Example: [Home, Editor(a)] with an
    // export running; Stop sets the stack to [Home] and the flag false, the effect reruns, finds
    // no editor and handles the waiting request.
    LaunchedEffect(launch, stopExportAsk) {
        if (launch != null && Exports.running && stack.any { it is Route.Editor }) {
            stopExportAsk = true
            return@LaunchedEffect
        }
        when (launch) {
            null -> return@LaunchedEffect
            is AppLaunch.Request.Record,
            AppLaunch.Request.NewProject -> {
                // Either request starts from Home.
                if (stack.size > 1) {
                    // At [Home] nothing changes; otherwise everything above Home is dropped.
                    stack.clear()
                    stack += Route.Home
                }
            }
            is AppLaunch.Request.NewProjectWith -> {
                // The in-app recording flow owns its file: it stays a recording
                // you can save, not a pending one.
                if (Recording.finished?.uri == launch.uri) Recording.dismissFinished()
                // Ingest runs on the store's dispatcher.
                val id = withContext(store.dispatcher) {
                    // Any failure, including an unreadable uri or a non-video, becomes a logged
                    // null id, so the stack stays as it was.
                    runCatching {
                        // A null result and a kind other than "video" both reach error(), so they
                        // are logged like any other failure.
                        val ingested = SoundRecordings.media(context, launch.uri)
                            ?.takeIf { it.kind == "video" }
                            ?: error("not a video")
                        SoundRecordings.newProject(store, ingested)
                    }.onFailure {
                        Log.w("mcut", "can't start a project with ${launch.uri}", it)
                    }.getOrNull()
                }
                // Only a created project notifies the store and opens an editor.
                if (id != null) {
                    store.changed()
                    push(Route.Editor(id))
                }
                // Cleared on success and failure alike, after withContext returns, so the same uri
                // is not ingested again when the effect reruns.
                AppLaunch.request = null
            }
        }
    }

    // Sync is active only while the app is started.
    LifecycleEventEffect(Lifecycle.Event.ON_START) { Sync.active = true }
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { Sync.active = false }

    McutTheme {
        Box(
            Modifier
                .fillMaxSize()
                .background(Tokens.Colors.background)
                .semantics { testTagsAsResourceId = true },
        ) {
            // The stack is never empty here: pop keeps one entry, restore falls back to Home and
            // every clear re-adds Home, so last() cannot throw.
            val route = stack.last()
            // The editor is drawn when it is on top, and stays mounted under the
            // captions-engine screen pushed over it.
            val editorIndex = if (route is Route.Editor) {
                // Editor on top, e.g. [Home, Editor(a)] gives 1.
                stack.lastIndex
            } else if (route == Route.CaptionsEngine && stack.getOrNull(stack.lastIndex - 1) is Route.Editor) {
                // [Home, Editor(a), CaptionsEngine] gives 1; [Home, Editor(a), Settings] gives -1,
                // so the editor leaves composition.
                stack.lastIndex - 1
            } else {
                -1
            }
            if (editorIndex >= 0) {
                // The cast holds because editorIndex is only ever an index whose entry was checked
                // to be Route.Editor.
                val editor = stack[editorIndex] as Route.Editor
                // An editor below the top route is hidden from semantics, so only
                // the top route's controls are seen and operable.
                key(editorIndex) {
                    // False only in the captions-engine case; the same value reaches EditorView as
                    // onTop.
                    val isTop = editorIndex == stack.lastIndex
                    Box(
                        Modifier
                            .fillMaxSize()
                            .then(if (isTop) Modifier else Modifier.clearAndSetSemantics { }),
                    ) {
                        // onMoved looks up the captured route by equality, so after the stack has
                        // changed it rewrites the entry wherever it now sits, or nothing if it is
                        // gone.
                        EditorView(
                            store,
                            editor.projectId,
                            pop,
                            onTop = isTop,
                            onMoved = { fresh ->
                                val slot = stack.indexOf(editor)
                                if (slot >= 0) stack[slot] = Route.Editor(fresh)
                            },
                            onCaptionsSettings = { push(Route.CaptionsEngine) },
                        )
                    }
                }
            }
            // Composed after the editor in the same Box, so a CaptionsEngine screen draws above
            // the editor kept beneath it.
            when (route) {
                Route.Home -> HomeScreen(
                    store,
                    onOpen = { push(Route.Editor(it)) },
                    onSettings = { push(Route.Settings) },
                    onConnectAi = { push(Route.ConnectAi) },
                    onAiProject = { push(Route.AiProject(it)) },
                )
                // Drawn above, outside this when.
                is Route.Editor -> Unit
                is Route.AiProject -> key(route.projectId) {
                    // key recreates this screen's state when the project id changes. onEdit
                    // replaces the top entry instead of pushing, so back from that editor skips
                    // the AI project screen.
                    AiProjectScreen(
                        store,
                        route.projectId,
                        onBack = pop,
                        onEdit = {
                            stack[stack.lastIndex] = Route.Editor(route.projectId)
                        },
                    )
                }
                Route.Settings -> SettingsScreen(
                    onBack = pop,
                    onLanguage = { push(Route.Language) },
                    onCaptionsEngine = { push(Route.CaptionsEngine) },
                    onPhase0 = { push(Route.DevHome) },
                    onAccount = { push(Route.Account) },
                    onAi = { push(Route.AiSettings) },
                )
                Route.Language -> LanguageScreen(onBack = pop)
                Route.CaptionsEngine -> CaptionsEngineScreen(onBack = pop)
                // Gets no back callback; leaving it relies on the BackHandler above.
                Route.DevHome -> DevHomeScreen()
                Route.Account -> AccountScreen(onBack = pop)
                Route.AiSettings -> AiSettingsScreen(onBack = pop)
                Route.ConnectAi -> ConnectAiScreen(onBack = pop)
            }
            // Above every route, so a saved recording opens from any screen.
            RecordSavedPresenter(store) { push(Route.Editor(it)) }
            // Drawn last, above every route and the recording presenter.
            if (stopExportAsk) {
                // onStop leaves the request set on purpose: the flag change reruns the effect,
                // which then handles it against the new [Home] stack.
                StopExportDialog(
                    onStop = {
                        stopExportAsk = false
                        stack.clear()
                        stack += Route.Home
                    },
                    onKeepGoing = {
                        stopExportAsk = false
                        // Keep exporting: drop the request, or the effect would
                        // ask again.
                        AppLaunch.request = null
                    },
                )
            }
        }
    }
}

/**
 * Applies the dark scheme and flattened typography, then passes the content to FontScaleAtMost
 * with 1.65f.
 */
@Composable
fun McutTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colors, typography = typography) {
        FontScaleAtMost(1.65f, content)
    }
}
