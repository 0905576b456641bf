/*
 * Shows a section that fetches the newest AI project with AiProject.latest and then lets the user
 * export it with AiProject.export. Loading stores the project entry, which shows the info text and
 * export button, and its JSON document, which is what export consumes. Export runs off the main
 * thread and reports fractional progress back into state. While progress is non-null, both buttons
 * are disabled. ExportStatus renders whichever of progress, result or error is current.
 */
package app.mcut

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import app.mcut.account.ServerApi
import app.mcut.editor.Exporter
import app.mcut.generated.Tokens
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.formatTimecode
import java.util.Locale

/**
 * Loads the newest AI project from the server and exports it on the device.
 * The project refers to its media by name.
 */
@Composable
fun AiProjectSection() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // A non-null entry makes the info text and export button appear; document keeps the JSON that
    // export needs.
    var entry by remember { mutableStateOf<ServerApi.Project?>(null) }
    var document by remember { mutableStateOf<String?>(null) }
    // Non-null means an export is running: both buttons pass progress == null as their enabled
    // flag.
    var progress by remember { mutableStateOf<Double?>(null) }
    var result by remember { mutableStateOf<Exporter.Result?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // These strings are resolved during composition because stringResource is composable-only; the
    // coroutine catch blocks reuse them.
    val none = stringResource(R.string.ai_project_none)
    val unreachable = stringResource(R.string.ai_project_unreachable, AiProject.server)
    val missingTestMedia = stringResource(R.string.video_check_missing)
    val locale = Locale.getDefault().toLanguageTag()

    Column(verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
        SectionTitle(stringResource(R.string.ai_project_title))

        SecondaryButton(
            stringResource(R.string.ai_project_load),
            progress == null,
            Modifier.testTag("aiProject.load"),
        ) {
            // Clears the last status so a stale result or error is not shown beside a newly loaded
            // project.
            error = null
            result = null
            scope.launch {
                try {
                    val (project, json) = AiProject.latest()
                    entry = project
                    document = json
                } catch (e: AiProject.NoProjects) {
                    // Clearing entry hides the previous project's export button after a failed
                    // load.
                    entry = null
                    error = none
                } catch (e: Exception) {
                    entry = null
                    error = unreachable
                }
            }
        }

        entry?.let { project ->
            // Scroll the export button into view with room for the
            // navigation bar inset below it.
            val exportInsetRequester = remember { BringIntoViewRequester() }
            // The clearance is in pixels: the bottom navigation-bar inset plus the lg spacing
            // token. For example, a 48 px inset plus a 16 dp token at density 2 (32 px) gives 80
            // px.
            val navigationBarClearance =
                WindowInsets.navigationBars.getBottom(LocalDensity.current) +
                    with(LocalDensity.current) { Tokens.Spacing.lg.toPx() }
            var cardSize by remember { mutableStateOf(IntSize.Zero) }
            // Reruns when the project or the measured button size changes. IntSize.Zero means the
            // button is not measured yet, so no request is made.
            LaunchedEffect(project, cardSize) {
                if (cardSize != IntSize.Zero) {
                    // The rectangle extends below the button by the clearance, so scrolling leaves
                    // the button above the navigation bar.
                    exportInsetRequester.bringIntoView(
                        Rect(0f, 0f, cardSize.width.toFloat(), cardSize.height + navigationBarClearance),
                    )
                }
            }
            Text(
                text = stringResource(
                    R.string.ai_project_info,
                    project.name,
                    formatTimecode(project.duration, locale),
                    project.revision.toString(),
                ),
                color = Tokens.Colors.textSecondary,
                fontSize = Tokens.FontSize.label,
                modifier = Modifier.testTag("aiProject.info"),
            )
            SecondaryButton(
                stringResource(R.string.ai_project_export),
                progress == null,
                Modifier
                    .bringIntoViewRequester(exportInsetRequester)
                    .onSizeChanged { cardSize = it }
                    .testTag("aiProject.export"),
            ) {
                // With no document loaded, the click does nothing.
                val json = document ?: return@SecondaryButton
                // Set synchronously, before the coroutine starts, so both buttons are disabled at
                // once and a second click cannot start another export.
                progress = 0.0
                error = null
                result = null
                scope.launch {
                    try {
                        result = withContext(Dispatchers.Default) {
                            // Each progress callback launches on the composition scope so state is
                            // written from there rather than from the Default dispatcher.
                            AiProject.export(context, json) { p ->
                                scope.launch { progress = p }
                            }
                        }
                    } catch (e: VideoCheck.MissingMedia) {
                        // The message includes the missing media name carried by the exception.
                        error = context.getString(R.string.ai_project_missing_media, e.name)
                    } catch (e: VideoCheck.MissingTestMedia) {
                        error = missingTestMedia
                    } catch (e: Exception) {
                        error = e.message ?: e.toString()
                    }
                    // Reached after success or any caught exception, which re-enables both
                    // buttons.
                    progress = null
                }
            }
        }

        ExportStatus(progress, result, error, null, "aiProject.result", null)
    }
}
