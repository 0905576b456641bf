package app.mcut.picker

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.IconButton

/** The picker's header: the close button at the start and the tabs centred when they fit. */
@Composable
internal fun TopBar(
    tab: Tab,
    onTab: (Tab) -> Unit,
    onClose: () -> Unit,
) {
    Layout(
        content = {
            IconButton(
                icon = McutIcons.close,
                label = stringResource(R.string.editor_close),
                onClick = onClose,
                modifier = Modifier.testTag("picker.close"),
            )
            Tabs(tab, onTab)
        },
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
            .padding(horizontal = Tokens.Spacing.sm, vertical = Tokens.Spacing.xs),
        measurePolicy = TopBarMeasurePolicy,
    )
}

/**
 * A pill-shaped, horizontally scrollable tab switcher. The selected cell gets an accent underline and a
 * heavier, primary-coloured label; the others use the secondary text colour.
 */
@Composable
private fun Tabs(selected: Tab, onSelect: (Tab) -> Unit) {
    val tabs = Tab.entries
    val measurer = rememberTextMeasurer()
    // Labels are resolved here because stringResource is composable and can't run inside the
    // remember block. A changed label list re-keys the scale.
    val labels = tabs.map { stringResource(it.title) }
    val density = LocalDensity.current
    // The labels are scaled down (to at least 0.8 of their token size) when their summed width plus
    // the cell paddings doesn't fit in the available width.
    BoxWithConstraints(
        Modifier
            .defaultMinSize(minHeight = Tokens.Size.tapTarget)
            .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.xs),
    ) {
        val scale = remember(labels, constraints.maxWidth, density) {
            val labelStyle = TextStyle(fontSize = Tokens.FontSize.label, fontWeight = FontWeight.SemiBold)
            val totalLabelWidth = labels.sumOf { measurer.measure(it, labelStyle, maxLines = 1, density = density).size.width }
            // Each cell has md padding on both sides, and the row adds xs on both sides. The outer
            // padding is already excluded from maxWidth because it is applied before the
            // constraints are read.
            val needed = with(density) { ((Tokens.Spacing.md * 2) * labels.size + Tokens.Spacing.xs * 2).roundToPx() }
            // The sum is floored at 1 to avoid dividing by zero when every label measures zero
            // width. For example, 300 px available, 100 px of paddings and 250 px of labels gives
            // s = 0.8. With 400 px of labels s would be 0.5, which is raised to 0.8, and the row
            // scrolls instead.
            val s = (constraints.maxWidth - needed).toFloat() / totalLabelWidth.coerceAtLeast(1)
            // With unbounded width the labels keep their normal size.
            if (!constraints.hasBoundedWidth || s >= 1f) 1f else maxOf(0.8f, s)
        }
        val scaledFont = Tokens.FontSize.label * scale

        Row(
            Modifier
                .clip(CircleShape)
                .background(Tokens.Colors.surface)
                .horizontalScroll(rememberScrollState()) // Scrolls when the labels still don't fit.
                .padding(horizontal = Tokens.Spacing.xs, vertical = 0.dp),
            verticalAlignment = Alignment.Top,
        ) {
            tabs.forEachIndexed { i, tab ->
                val isSelected = tab == selected

                // Clip comes before drawBehind and clickable, so the underline and ripple stay
                // inside the pill. Padding comes after clickable, so the horizontal padding is
                // part of the touch area.
                Box(
                    Modifier
                        .heightIn(min = Tokens.Size.tapTarget)
                        .clip(CircleShape)
                        .drawBehind {
                            // Accent underline near the bottom of the selected cell.
                            if (isSelected) {
                                val underlinePx = Tokens.Size.tabUnderline.toPx()
                                val inset = Tokens.Spacing.md.toPx() // inset from both cell edges
                                val lift = Tokens.Spacing.xs.toPx() // gap above the bottom edge
                                // The stroke is centred on y, so its lower edge sits lift above
                                // the bottom. With height 48, lift 4 and underline 2, y is 43 and
                                // the line spans 42 to 44.
                                val y = size.height - lift - underlinePx / 2f
                                drawLine(
                                    color = Tokens.Colors.accent,
                                    start = Offset(inset, y),
                                    end = Offset(size.width - inset, y),
                                    strokeWidth = underlinePx,
                                )
                            }
                        }
                        .clickable(role = Role.Tab) { onSelect(tab) }
                        .semantics { this.selected = isSelected }
                        .padding(horizontal = Tokens.Spacing.md, vertical = 0.dp)
                        .testTag(tab.tag),
                    contentAlignment = Alignment.Center,
                ) {
                    // Single-line, non-wrapping labels keep the row's width summable, so an
                    // overflow scrolls rather than wrapping.
                    Text(
                        labels[i],
                        color = if (isSelected) Tokens.Colors.textPrimary else Tokens.Colors.textSecondary,
                        fontSize = scaledFont,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/** A small full-width, inset-respecting notice. */
@Composable
internal fun Note(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier.fillMaxWidth()
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal))
            .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.xs),
        color = Tokens.Colors.danger,
        fontSize = Tokens.FontSize.label,
    )
}
