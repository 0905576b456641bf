/*
 * Renders two editor header pieces: a playhead/duration time label and a bar shown while selecting
 * marked items. TimeLabel sizes a fixed box once from a sample string, keeps a separate accessible
 * text, and paints the live playhead text at draw time. Its size, style and semantics come from
 * composition, but the painted text is rebuilt on every draw. MarkedBar shows the locale-formatted
 * count of marked entries next to a capsule that calls endMultiSelect.
 */
package app.mcut.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpSize
import app.mcut.R
import app.mcut.generated.Tokens
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.formatTimecode

@Composable
internal fun TimeLabel(model: EditorModel) {
    val context = LocalContext.current
    val locale = model.locale
    val measurer = rememberTextMeasurer()
    val dur = formatTimecode(model.duration, locale)
    // The box is sized from this string, which puts the duration in both slots, so the painted
    // playhead text is only measured through it.
    val formatted = stringResource(R.string.editor_time, dur, dur)
    val density = LocalDensity.current
    // The accessible text only follows the playhead while paused; drawing reads it live.
    val playheadState = remember {
        mutableDoubleStateOf(model.playhead)
    }
    // The accessible text stays frozen at its last paused value until isPlaying turns false again.
    if (!model.isPlaying) {
        val live = model.playhead
        val cur = playheadState.doubleValue
        if (live != cur) {
            playheadState.doubleValue = live
        }
    }
    // Built from the remembered value, not model.playhead, so it follows that value rather than
    // live playback.
    val semantics = stringResource(
        R.string.editor_time,
        formatTimecode(playheadState.doubleValue, locale),
        dur,
    )
    BoxWithConstraints {
        val maxWidth = constraints.maxWidth
        // Shrinks the font (down to 70%) so the widest label fits the available width.
        val (style, size) = remember(formatted, maxWidth, density) {
            val base = TextStyle(
                color = Tokens.Colors.textPrimary,
                fontSize = Tokens.FontSize.label,
                fontFamily = FontFamily.Monospace,
                textDirection = TextDirection.Ltr,
            )
            var measuredSize = measurer.measure(formatted, base, maxLines = 1, density = density).size
            var fit = base
            // A width of 0 skips scaling. An unbounded width is a very large number, so it also
            // skips scaling. For example, a 200 px label in 160 px scales by 0.8; in 100 px the
            // 0.5 ratio is clamped to 0.7, so the text can still exceed the width.
            if (measuredSize.width > maxWidth && maxWidth > 0) {
                val scale = maxOf(0.7f, maxWidth.toFloat() / measuredSize.width.toFloat())
                fit = base.copy(fontSize = base.fontSize * scale)
                // Re-measuring with the scaled style gives the exact box size for the smaller
                // font.
                measuredSize = measurer.measure(formatted, fit, maxLines = 1, density = density).size
            }
            Pair(fit, measuredSize)
        }
        // The pixel size is converted to dp because Modifier.size takes dp.
        val widthDp = density.run { size.width.toDp() }
        val heightDp = density.run { size.height.toDp() }
        Box(
            modifier = Modifier
                .size(DpSize(widthDp, heightDp))
                .semantics {
                    testTag = "editor.time"
                    text = AnnotatedString(semantics)
                }
                .drawBehind {
                    // Draw scope is not composable, so stringResource cannot run here; the same
                    // resource is read through the captured Context instead.
                    val cur = formatTimecode(model.playhead, locale)
                    val text = context.getString(R.string.editor_time, cur, dur)
                    drawText(measurer, text, style = style, maxLines = 1)
                },
        )
    }
}

@Composable
internal fun MarkedBar(model: EditorModel) {
    val locale = model.locale
    androidx.compose.foundation.layout.Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.topBar)
            .padding(horizontal = Tokens.Spacing.md),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The marked count is passed to the shared formatter as a Double together with the editor
        // locale.
        val marked = stringResource(R.string.editor_marked, formatDecimal(model.marked.size.toDouble(), 0u, locale))
        Text(
            text = marked,
            modifier = Modifier
                .weight(1f)
                .testTag("editor.marked"),
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.body,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
        val done = stringResource(R.string.editor_select_done)
        // The capsule gets the done label and a reference to endMultiSelect as its click action.
        TopBarCapsule(
            done,
            model::endMultiSelect,
            Modifier.testTag("editor.selectDone"),
        )
    }
}
