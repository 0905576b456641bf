/*
 * Draws the preview column from one remembered PreviewModel and sends every tap back to it. When
 * idle, a tap on the pill-shaped toggle builds a PreviewPlayer on the IO dispatcher and hands it
 * to model.start; any failure becomes a model.fail message. When playing, the same tap calls
 * model.stop. The frame, position, stats and error rows are read from the model, and each is drawn
 * only when it has a value. A DisposableEffect stops the model when the section leaves
 * composition, so a player whose construction finishes after that must be released by the
 * coroutine that built it.
 */
package app.mcut

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import app.mcut.generated.Tokens
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.formatTimecode
import java.util.Locale

/**
 * The preview area: a surface that renders decoded frames, with a play/stop toggle, a position
 * label and playback stats. The player owns its clock and frames; this section only displays and
 * toggles. Player failures surface as the player's own message.
 */
@Composable
fun PreviewSection() {
    val context = LocalContext.current
    // This scope is cancelled when the section leaves composition, which is what sends a late
    // construction into the CancellationException branch below.
    val scope = rememberCoroutineScope()
    // remember keeps one model across recompositions; a fresh model each pass would lose the
    // playing state and the player.
    val model = remember { PreviewModel() }
    val title = stringResource(R.string.video_check_video_title)
    val previewTitle = stringResource(R.string.preview_title)
    // Strings are resolved here because stringResource is composable and cannot be called inside
    // the click lambda or the coroutine.
    val missingError = stringResource(R.string.video_check_missing)
    // Passed to formatTimecode and formatDecimal so numbers follow the default locale, for example
    // "de-DE" for Locale.GERMANY.
    val languageTag = Locale.getDefault().toLanguageTag()

    // The Unit key runs the effect once, so stop happens only on leaving composition, not on
    // recomposition.
    DisposableEffect(Unit) { onDispose { model.stop() } }

    Column(verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
        Text(
            text = previewTitle,
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.title,
            fontWeight = FontWeight.SemiBold,
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Tokens.Size.button)
                .background(Tokens.Colors.surfaceRaised, CircleShape)
                .border(Tokens.Stroke.hairline, Tokens.Colors.border, CircleShape)
                .clickable {
                    // isPlaying is read at tap time, so the same surface acts as both start and
                    // stop.
                    if (model.isPlaying) {
                        model.stop()
                    } else {
                        // Player construction runs off the main thread.
                        scope.launch {
                            // Declared outside withContext so the catch block can still reach a
                            // player whose constructor returned just as the scope was cancelled.
                            var built: PreviewPlayer? = null
                            try {
                                val player = withContext(Dispatchers.IO) {
                                    // also stores the player before withContext returns, so a
                                    // cancellation at that boundary does not lose the reference.
                                    PreviewPlayer(context, title).also { built = it }
                                }
                                model.start(player)
                            } catch (error: CancellationException) {
                                // A player built after the section left is released here.
                                built?.release()
                                // This catch must come before the generic Exception catch;
                                // otherwise cancellation would be shown as an error and stop
                                // propagating.
                                throw error
                            } catch (error: VideoCheck.MissingTestMedia) {
                                // Missing test media shows a localized message instead of the
                                // exception text.
                                model.fail(missingError)
                            } catch (error: Exception) {
                                // If the exception has no message, toString supplies text that
                                // includes at least the exception class name.
                                model.fail(error.message ?: error.toString())
                            }
                        }
                    }
                }
                .testTag("preview.button"),
            contentAlignment = Alignment.Center,
        ) {
            // The label switches between stop and play on every recomposition that sees a new
            // isPlaying value.
            Text(
                text = stringResource(
                    if (model.isPlaying) R.string.preview_stop else R.string.preview_play,
                ),
                color = Tokens.Colors.accent,
                fontSize = Tokens.FontSize.body,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // The surface is portrait 9:16 at 60% width; a 300dp column gives a 180dp by 320dp box.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.6f)
                .aspectRatio(9f / 16f)
                .clip(RoundedCornerShape(Tokens.Radius.md))
                .background(Tokens.Colors.surface)
                .align(Alignment.CenterHorizontally)
                .semantics { contentDescription = previewTitle }
                .testTag("preview.view"),
            contentAlignment = Alignment.TopStart,
        ) {
            // Until the model has a frame, only the empty surface is drawn.
            model.image?.let { frame ->
                Image(
                    bitmap = frame,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
        // A zero or negative duration hides the position line entirely.
        if (model.duration > 0.0) {
            Text(
                text = stringResource(
                    R.string.preview_position,
                    formatTimecode(model.position, languageTag),
                    formatTimecode(model.duration, languageTag),
                ),
                modifier = Modifier.testTag("preview.position"),
                color = Tokens.Colors.textSecondary,
                fontSize = Tokens.FontSize.label,
                fontFamily = FontFamily.Monospace,
            )
        }
        // fps and drift are formatted with no decimals, draw time with one decimal, and the
        // dropped count as a plain integer.
        model.stats?.let { stats ->
            Text(
                text = stringResource(
                    R.string.preview_stats,
                    formatDecimal(stats.fps, 0u, languageTag),
                    stats.dropped.toString(),
                    formatDecimal(stats.drawMilliseconds, 1u, languageTag),
                    formatDecimal(stats.driftMilliseconds, 0u, languageTag),
                ),
                modifier = Modifier.testTag("preview.stats"),
                color = Tokens.Colors.textMuted,
                fontSize = Tokens.FontSize.caption,
                fontFamily = FontFamily.Monospace,
            )
        }
        // The error line is drawn under the other rows whenever the model holds a message.
        model.errorMessage?.let { message ->
            Text(
                text = message,
                color = Tokens.Colors.trackOverlay,
                fontSize = Tokens.FontSize.label,
            )
        }
    }
}
