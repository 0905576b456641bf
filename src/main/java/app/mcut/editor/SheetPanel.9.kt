/*
 * Builds small Compose pieces for a sheet: a pill-shaped selectable chip, a muted caption, helpers
 * that parse and compare hex colour strings, and a lookup of string resources from keys. The chip
 * takes its colours and sizes from the generated tokens. The colour helpers treat a six-digit hex
 * as opaque by adding an FF alpha, so RRGGBB and RRGGBBFF parse and compare alike.
 */
package app.mcut.editor

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.mcut.generated.Tokens.Colors
import app.mcut.generated.Tokens.FontSize
import app.mcut.generated.Tokens.Size
import app.mcut.generated.Tokens.Spacing
import app.mcut.generated.Tokens.Stroke

@Composable
internal fun ChipButton(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The remembered source lives across recompositions, so clickable and indication share the
    // same press state.
    val source = remember { MutableInteractionSource() }
    // Clickable sits outermost, so the vertical padding counts as touch area while clip,
    // background and border apply only inside it. Indication comes after clip, so the ripple stays
    // within the pill.
    Box(
        modifier = modifier
            .clickable(
                interactionSource = source,
                // The ripple is drawn by the indication below, inside the clipped chip.
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .semantics { this.selected = selected }
            // Pads the compact chip out to the tap-target height.
            .padding(vertical = (Size.tapTarget - Size.control) / 2)
            .heightIn(min = Size.control)
            .clip(CircleShape)
            .background(if (selected) Colors.accent else Colors.controlFill)
            .border(
                Stroke.hairline,
                if (selected) Colors.accent else Colors.borderStrong,
                CircleShape,
            )
            .indication(source, ripple())
            .padding(horizontal = Spacing.md),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = title,
            color = when {
                // Disabled is checked first, so a disabled selected chip shows muted text on the
                // accent fill.
                !enabled -> Colors.textMuted
                selected -> Colors.onAccent
                else -> Colors.textPrimary
            },
            fontSize = FontSize.label,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
internal fun SheetCaption(text: String) {
    Text(
        text = text,
        color = Colors.textMuted,
        fontSize = FontSize.label,
        fontWeight = FontWeight.SemiBold,
    )
}

internal fun hexColor(hex: String): Color {
    val trimmed = hex.removePrefix("#")
    // The value is read as RRGGBBAA, so "#FF0000" becomes "FF0000FF": red 255, green 0, blue 0,
    // alpha 255. Other lengths are parsed unchanged, and missing high digits count as zero.
    val full = if (trimmed.length == 6) trimmed + "FF" else trimmed
    // Input that is not hex gives a transparent colour instead of an exception.
    val value = full.toLongOrNull(16) ?: return Color.Transparent
    return Color(
        red = ((value shr 24) and 0xFF).toInt(),
        green = ((value shr 16) and 0xFF).toInt(),
        blue = ((value shr 8) and 0xFF).toInt(),
        alpha = (value and 0xFF).toInt(),
    )
}

internal fun sameColor(a: String?, b: String?): Boolean {
    // A null matches only another null.
    if (a == null || b == null) return a == b
    fun norm(s: String): String {
        val v = s.removePrefix("#").uppercase()
        // "#ff0000" and "FF0000FF" both normalise to "FF0000FF" and so compare equal.
        return if (v.length == 6) v + "FF" else v
    }
    return norm(a) == norm(b)
}

/**
 * Looks up a string resource for [key]: the key is split at `.`, `_`, `-` and at
 * camel-case humps, lower-cased and joined with `_`. Returns null when no such
 * resource exists.
 */
internal fun stringForKey(context: Context, key: String): String? {
    // For "sheet.titleText" the split gives "sheet" and "titleText", and the second part breaks at
    // the capital T, giving "sheet_title_text". Each capital letter starts a new word, so "URL"
    // becomes "u_r_l".
    val name = key.split('.', '_', '-').flatMap { part ->
        buildList {
            val word = StringBuilder()
            for (c in part) {
                if (c.isUpperCase() && word.isNotEmpty()) {
                    add(word.toString())
                    word.clear()
                }
                word.append(c.lowercaseChar())
            }
            if (word.isNotEmpty()) add(word.toString())
        }
    }.joinToString("_")
    // getIdentifier returns 0 when there is no such resource, and that case gives null.
    val id = context.resources.getIdentifier(name, "string", context.packageName)
    return if (id != 0) context.getString(id) else null
}
