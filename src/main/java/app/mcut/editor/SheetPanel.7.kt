/*
 * Provides pill-shaped sheet controls and converts between frame counts and time text. The three
 * buttons share the same token-based look: a circle-clipped fill, the accent colour and a minimum
 * tap-target height. SheetButton and ExpanderHeader also share a hairline border and fill the
 * width, while PrimaryButton is filled with the accent colour and sizes to its label. formatTime
 * turns frames into "minutes:seconds" text, and parseTime reads such text, or plain seconds, back
 * into whole frames at the same fps.
 */
package app.mcut.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.mcut.generated.Tokens
import kotlin.math.floor
import kotlin.math.roundToInt

/** Letter spacing of the upper-case button captions. */
private val CAPTION_TRACKING = 0.5.sp

/** A tappable, bordered pill with an optional leading icon and an optional trailing slot. */
@Composable
fun SheetButton(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Clipping comes before background, border and clickable, so the fill, the outline and the
    // press ripple all stay inside the pill shape.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.tapTarget)
            .clip(CircleShape)
            .background(Tokens.Colors.controlFill)
            .border(Tokens.Stroke.hairline, Tokens.Colors.borderStrong, CircleShape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon and the title share one colour, so a disabled button mutes both while
        // clickable(enabled = false) stops taps.
        val accent = if (enabled) Tokens.Colors.accent else Tokens.Colors.textMuted
        Row(
            modifier = Modifier.padding(horizontal = Tokens.Spacing.md),
            horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative, with a null contentDescription, so accessibility reads only
            // the title.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    modifier = Modifier.size(Tokens.Size.icon),
                    tint = accent,
                    contentDescription = null,
                )
            }
            Text(
                text = title,
                color = accent,
                fontSize = Tokens.FontSize.body,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // The trailing slot is a second child of the outer Box, so it lays out apart from the
        // centred Row rather than after the title.
        if (trailing != null) {
            // Anchored to the button's right edge.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = Tokens.Spacing.md),
                contentAlignment = Alignment.TopStart,
            ) {
                trailing()
            }
        }
    }
}

/** The closed/open expander trigger. */
@Composable
fun ExpanderHeader(title: String, onToggle: () -> Unit) {
    // This uses the same pill styling as SheetButton, but it is always clickable and shows a
    // caption only.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.tapTarget)
            .clip(CircleShape)
            .background(Tokens.Colors.controlFill)
            .border(Tokens.Stroke.hairline, Tokens.Colors.borderStrong, CircleShape)
            .clickable(role = Role.Button, onClick = onToggle),
        contentAlignment = Alignment.Center,
    ) {
        // With softWrap off, a long title stays on one line and is cut with an ellipsis rather
        // than growing the header.
        Text(
            text = title.uppercase(),
            color = Tokens.Colors.accent,
            fontSize = Tokens.FontSize.body,
            fontWeight = FontWeight.Bold,
            letterSpacing = CAPTION_TRACKING,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }
}

/**
 * Draws an accent-filled pill at least 140dp wide with a black upper-case caption; the padding
 * comes after clickable, so the whole pill, padding included, takes taps.
 */
@Composable
fun PrimaryButton(title: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        // Minimum width rather than fillMaxWidth, so longer labels widen the button.
        modifier = modifier
            .widthIn(min = 140.dp)
            .heightIn(min = Tokens.Size.tapTarget)
            .clip(CircleShape)
            .background(Tokens.Colors.accent)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Tokens.Spacing.md),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = title.uppercase(),
            color = Color.Black,
            fontSize = Tokens.FontSize.body,
            fontWeight = FontWeight.Bold,
            letterSpacing = CAPTION_TRACKING,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }
}

/** Loose "minutes:seconds" text (seconds to hundredths) for a duration given in frames. */
fun formatTime(frames: Int, fps: Int): String {
    // Zero or negative input returns the zero string, which also keeps fps away from the division
    // below.
    if (frames <= 0 || fps <= 0) return "0:00.00"
    val totalSeconds = frames / fps.toDouble()
    val minutes = floor(totalSeconds / 60).toInt()
    // For 2220 frames at 24 fps, totalSeconds is 92.5, minutes is 1 and seconds is 32.5.
    val seconds = totalSeconds - minutes * 60
    // Values under ten get a leading zero, but the rounded Double keeps no trailing zeros, so 150
    // frames at 30 fps gives "0:05.0".
    val secPart = if (seconds < 10) "0${(seconds * 100).roundToInt() / 100.0}"
    else "${(seconds * 100).roundToInt() / 100.0}"
    return "$minutes:$secPart"
}

/** Parse "m:ss.ss" or plain seconds -> frames; null on garbage. */
fun parseTime(text: String, fps: Int): Int? {
    val s = text.trim()
    // Text with no colon is read as plain seconds, and a comma is accepted as the decimal point.
    if (!s.contains(":")) {
        val secs = s.replace(",", ".").toDoubleOrNull() ?: return null
        // floor drops any partial frame, so "2,5" at 24 fps gives 60 frames.
        return floor(secs * fps).toInt()
    }
    val parts = s.split(":")
    // Only one colon is accepted, so "1:02:03" returns null.
    if (parts.size != 2) return null
    val mins = parts[0].replace(",", ".").toDoubleOrNull() ?: return null
    val secs = parts[1].replace(",", ".").toDoubleOrNull() ?: return null
    // "1:30.5" at 30 fps gives (60 + 30.5) × 30 = 2715 frames.
    return floor((mins * 60 + secs) * fps).toInt()
}
