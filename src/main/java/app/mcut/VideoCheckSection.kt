/*
 * Builds a Compose section that runs a video export check off the main thread and shows its
 * progress, result statistics with a looping preview, or an error. VideoCheckSection keeps three
 * state values (progress, result, error) that the button click clears and then fills as
 * VideoCheck.run reports progress and returns. ExportStatus reads those same values and draws each
 * part whose value is non-null. A non-null progress both disables the button and shows the
 * progress bar, so the run must set it back to null when it ends. SectionTitle and SecondaryButton
 * are shared styling helpers.
 */
package app.mcut

import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.viewinterop.AndroidView
import app.mcut.editor.Exporter
import app.mcut.generated.Tokens
import app.mcut.ui.ProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.formatDecimal
import java.util.Locale

@Composable
fun VideoCheckSection() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Also serves as the busy flag: it is non-null for the whole run, which keeps the button
    // disabled. The value is a fraction, so 0.42 is shown as "42" after ExportStatus multiplies it
    // by 100.
    var progress by remember { mutableStateOf<Double?>(null) }
    var result by remember { mutableStateOf<Exporter.Result?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Both strings are read here during composition because stringResource is composable and
    // cannot be called from inside the coroutine or the catch blocks.
    val videoTitle = stringResource(R.string.video_check_video_title)
    val missingVideoMessage = stringResource(R.string.video_check_missing)

    Column(
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        SectionTitle(stringResource(R.string.video_check_title))
        SecondaryButton(
            text = stringResource(R.string.video_check_button),
            enabled = progress == null,
            modifier = Modifier.testTag("videoCheck.button"),
            onClick = {
                progress = 0.0
                result = null
                error = null
                scope.launch {
                    try {
                        // withContext moves only the export onto Dispatchers.Default. The
                        // assignments after it run back on the composition scope's dispatcher,
                        // where writing state is expected.
                        val exported = withContext(Dispatchers.Default) {
                            VideoCheck.run(
                                context = context,
                                title = videoTitle,
                                // Progress arrives off the main thread; post it back to the composition scope.
                                progress = { value -> scope.launch { progress = value } },
                            )
                        }
                        result = exported
                    } catch (_: VideoCheck.MissingTestMedia) {
                        // Missing media gets a localized message. Any other Exception falls
                        // through to its raw message, or to toString when the message is null.
                        error = missingVideoMessage
                    } catch (t: Exception) {
                        error = t.message ?: t.toString()
                    }
                    // Reached after success and after either catch, so the button is enabled again
                    // and the progress bar is hidden in every one of those cases.
                    progress = null
                }
            },
        )
        // Called inside the Column, which supplies the ColumnScope receiver that ExportStatus
        // needs for align.
        ExportStatus(
            progress = progress,
            result = result,
            error = error,
            progressTag = "videoCheck.progress",
            resultTag = "videoCheck.result",
            playerTag = "videoCheck.player",
        )
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(
        text = text,
        color = Tokens.Colors.textPrimary,
        fontSize = Tokens.FontSize.title,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
fun SecondaryButton(
    text: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier is chained after clickable, so a test tag it carries lands on the same
    // node that takes clicks. Width, height and shape stay fixed by this function.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.button)
            .background(Tokens.Colors.surfaceRaised, CircleShape)
            .border(Tokens.Stroke.hairline, Tokens.Colors.border, CircleShape)
            .clickable(enabled = enabled, onClick = onClick)
            .then(modifier),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = Tokens.Colors.accent,
            fontSize = Tokens.FontSize.body,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
fun ColumnScope.ExportStatus(
    progress: Double?,
    result: Exporter.Result?,
    error: String?,
    progressTag: String?,
    resultTag: String,
    playerTag: String?,
) {
    // The language tag is passed to every formatDecimal call so that decimal separators follow the
    // device locale.
    val locale = Locale.getDefault().toLanguageTag()
    progress?.let { value ->
        Column(
            modifier = progressTag?.let { Modifier.testTag(it) } ?: Modifier,
            verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
        ) {
            Text(
                text = stringResource(R.string.video_check_progress, formatDecimal(value * 100.0, 0u, locale)),
                color = Tokens.Colors.textSecondary,
                fontSize = Tokens.FontSize.label,
            )
            ProgressBar(
                progress = { value.toFloat() },
                trackColor = Tokens.Colors.border,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    // The rate shown is frames divided by seconds, rounded to no decimals. For example, 300 frames
    // over 10.0 seconds prints "10.0" and "30". Draw time is printed with one decimal.
    result?.let { exported ->
        Text(
            text = stringResource(
                R.string.video_check_result,
                exported.frames.toString(),
                formatDecimal(exported.seconds, 1u, locale),
                formatDecimal(exported.frames.toDouble() / exported.seconds, 0u, locale),
                formatDecimal(exported.drawMilliseconds, 1u, locale),
            ),
            modifier = Modifier.testTag(resultTag),
            color = Tokens.Colors.textSecondary,
            fontSize = Tokens.FontSize.label,
            fontFamily = FontFamily.Monospace,
        )
        if (exported.savedToGallery) {
            Text(
                text = stringResource(R.string.video_check_saved),
                color = Tokens.Colors.accent,
                fontSize = Tokens.FontSize.label,
            )
        }
        // Sized as a portrait preview: 60% of the column width with a 9:16 aspect ratio, centred
        // by the ColumnScope align.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.6f)
                .aspectRatio(9f / 16f)
                .clip(RoundedCornerShape(Tokens.Radius.md))
                .align(Alignment.CenterHorizontally)
                .then(playerTag?.let { Modifier.testTag(it) } ?: Modifier),
            contentAlignment = Alignment.TopStart,
        ) {
            // The factory has no update block, so a VideoView is set up only when this Box enters
            // composition. A new run clears result first, which removes the old player, and the
            // next result creates a fresh one.
            AndroidView(
                factory = { context ->
                    VideoView(context).apply {
                        // Plays from the gallery entry when there is one, and otherwise from the
                        // exported file on disk.
                        val videoUri = exported.galleryUri
                        if (videoUri != null) {
                            setVideoURI(videoUri)
                        } else {
                            setVideoPath(exported.file.path)
                        }
                        // Looping can only be set on the MediaPlayer, which exists once
                        // preparation finishes. VideoView holds the start() request until it is
                        // prepared.
                        setOnPreparedListener { player -> player.isLooping = true }
                        start()
                    }
                },
                modifier = Modifier.matchParentSize(),
            )
        }
    }

    // A new run clears error and result together, and each run sets at most one of them, so this
    // text never appears next to a result from the same run.
    error?.let { message ->
        Text(
            text = message,
            color = Tokens.Colors.trackOverlay,
            fontSize = Tokens.FontSize.label,
        )
    }
}
