package app.mcut.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import kotlin.ranges.coerceAtLeast

internal const val MAX_APP_FONT_SCALE = 1.65f
internal const val MAX_CHROME_FONT_SCALE = 1.35f

/** One surface language for every strip/panel edge. */
internal val DockShape = RoundedCornerShape(Tokens.Radius.xl)

internal val TAP_TARGET: Dp get() = Tokens.Size.tapTarget

/** Color for destructive state: the danger token. */
internal val destructive: Color
    get() = Tokens.Colors.danger

/**
 * Caps glyph scale at [max] by overriding the density our tree sees.
 */
@Composable
internal fun FontScaleAtMost(max: Float, content: @Composable () -> Unit) {
    val density = LocalDensity.current
    // At or under the cap, content composes under the caller's density untouched.
    if (density.fontScale <= max) {
        content()
        return
    }
    // Only the font scale is replaced; the pixel density stays, so dp sizes are unchanged and only
    // sp text shrinks. For example, a system font scale of 2.0 with max 1.35 renders text at
    // 1.35x.
    CompositionLocalProvider(
        LocalDensity provides Density(density.density, max),
        content = content,
    )
}

/** Translucent raised surface with a hairline rim. */
internal fun Modifier.glass(shape: Shape): Modifier = this
    .background(Tokens.Colors.surfaceRaised.copy(alpha = 0.92f), shape)
    .border(Tokens.Stroke.hairline, Tokens.Colors.border, shape)

/** App wordmark followed by an accent-colored dot. */
@Composable
internal fun Wordmark() {
    Row(verticalAlignment = Alignment.Bottom) {
        Text(
            stringResource(R.string.app_name),
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.wordmark,
            fontWeight = FontWeight.Black,
            letterSpacing = (-1).sp,
        )
        // The dot sits on the row's bottom edge with the wordmark, lifted and spaced by its
        // padding.
        Box(
            Modifier
                .padding(start = 3.dp, bottom = 7.dp)
                .size(8.dp)
                .background(Tokens.Colors.accent, RoundedCornerShape(2.dp)),
        )
    }
}

/** A tappable icon at control-lg size. */
@Composable
internal fun IconButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tint: Color = Tokens.Colors.textPrimary,
    onLongClick: (() -> Unit)? = null,
    onLongClickLabel: String? = null,
) {
    Box(
        modifier
            .size(Tokens.Size.controlLg)
            .combinedClickable(enabled = enabled, role = Role.Button,
                onLongClickLabel = onLongClickLabel, onLongClick = onLongClick,
                onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // With no caption, [label] is the only spoken name.
        Icon(
            icon, label,
            modifier = Modifier.size(Tokens.Size.iconLg),
            tint = if (enabled) tint else Tokens.Colors.textMuted.copy(alpha = 0.4f),
        )
    }
}

/**
 * The floating panel surface: glass, [DockShape], full width.
 * [tools] scrolls horizontally inside; [trailing] pins the panel's fixed action and
 * stays put. [scrollKey] should change whenever the tool set swaps so a scrolled-away
 * position can't carry over.
 */
@Composable
internal fun Dock(
    modifier: Modifier = Modifier,
    scrollKey: Any? = null,
    trailing: @Composable RowScope.() -> Unit = {},
    tools: @Composable RowScope.() -> Unit,
) {
    // A new key starts a fresh ScrollState at 0. With a null key, one state lives as long as this
    // Dock.
    val scroll = remember(scrollKey) { ScrollState(0) }
    Row(
        modifier
            .fillMaxWidth()
            .glass(DockShape)
            .padding(horizontal = Tokens.Spacing.sm, vertical = Tokens.Spacing.sm),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fills the row's leftover width beside [trailing].
        Row(
            Modifier
                .weight(1f)
                // Keep scrolled content from painting outside the scroller.
                .clipToBounds()
                .horizontalScroll(scroll)
                .padding(horizontal = Tokens.Spacing.xs),
            horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        ) {
            tools()
        }
        // Kept outside the scrolling row, so it never scrolls out of view.
        trailing()
    }
}

/** A labeled tool — icon + caption in one target, so every tool in the strip names
 *  itself. [icon] names a file under design/icons; a missing one throws.
 */
@Composable
internal fun ToolButton(
    icon: String,
    title: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    on: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    onLongClickLabel: String? = null,
    minWidth: Dp = Tokens.Size.buttonLg,
    /** Set as the button's state description; a button with one is drawn dimmed. */
    why: String? = null,
) {
    // A missing icon fails here with IllegalArgumentException rather than drawing nothing.
    val vector = requireNotNull(McutIcons.named(icon)) { "design/icons/$icon.svg is missing" }
    ToolButton(
        vector, title, enabled, onClick, modifier, on,
        onLongClick, onLongClickLabel, minWidth, why,
    )
}

/** A tool taking an [ImageVector] directly — same caption, color, and touch target
 *  as the named-icon variant. */
@Composable
internal fun ToolButton(
    icon: ImageVector,
    title: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    on: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    onLongClickLabel: String? = null,
    minWidth: Dp = Tokens.Size.buttonLg,
    why: String? = null,
) {
    val tint = when {
        !enabled -> Tokens.Colors.textMuted.copy(alpha = 0.4f)
        // A disabled tool is muted even when on.
        on -> Tokens.Colors.accent
        else -> Tokens.Colors.textPrimary
    }
    // Hidden from accessibility when mostly clipped; dimmed when [why] is given.
    Box(
        Modifier
            .hiddenWhenMostlyClipped()
            .then(if (why != null) Modifier.graphicsLayer(alpha = 0.4f) else Modifier),
        contentAlignment = Alignment.TopStart,
    ) {
        ToolButtonContent(
            icon, title, enabled, tint, onClick,
            // [why] is read out as the button's state description.
            modifier.then(why?.let { desc ->
                Modifier.semantics { stateDescription = desc }
            } ?: Modifier),
            on, onLongClick, onLongClickLabel, minWidth,
        )
    }
}

/** Icon over a caption in one clickable column at least [minWidth] wide. */
@Composable
private fun ToolButtonContent(
    icon: ImageVector,
    title: String,
    enabled: Boolean,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier,
    on: Boolean,
    onLongClick: (() -> Unit)?,
    onLongClickLabel: String?,
    minWidth: Dp,
) {
    Column(
        modifier
            .widthIn(min = minWidth)
            .heightIn(min = Tokens.Size.rowMinHeight)
            .combinedClickable(enabled = enabled, role = Role.Button,
                onLongClickLabel = onLongClickLabel, onLongClick = onLongClick,
                onClick = onClick)
            .semantics { if (on) selected = true },
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // No content description, because the clickable merges descendant semantics and the
        // caption already names the button.
        Icon(icon, null, modifier = Modifier.size(Tokens.Size.iconDock), tint = color)
        WordFitText(
            title,
            TextStyle(
                color = color,
                fontSize = Tokens.FontSize.caption,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            ),
            2,
            Modifier.widthIn(max = Tokens.Size.toolButtonMaxWidth),
        )
    }
}

/** Hidden from accessibility once less than half of the node lies inside the window. */
internal fun Modifier.hiddenWhenMostlyClipped(): Modifier = composed {
    // Start revealed; hide only once measured.
    val visible = remember { mutableStateOf(true) }
    // Writing the state recomposes this modifier, which swaps the semantics in or out. Until the
    // first layout pass the node stays announced.
    then(
        Modifier
            .onGloballyPositioned { coords ->
                val area = coords.size.width * coords.size.height.toFloat()
                val box = coords.boundsInWindow()
                // Visible while at least half of its area is inside the window.
                visible.value = area == 0f ||
                    (box.right - box.left) * (box.bottom - box.top) * 2f >= area
            }
            .then(if (visible.value) Modifier else Modifier.clearAndSetSemantics {}),
    )
}

/** Marks content an overlay panel is passing over: hidden from TalkBack, so a tool
 *  behind a sheet can't be announced as if it were in play. */
internal fun Modifier.covered(covered: Boolean): Modifier =
    if (covered) then(Modifier.clearAndSetSemantics {}) else this

/**
 * Swallows every pointer event that reaches this node while it's in the tree, so
 * nothing beneath it receives them.
 */
internal fun Modifier.blockTouches(): Modifier =
    pointerInput(Unit) {
        awaitPointerEventScope {
            while (true) {
                // Every change is consumed on each event. The loop ends only when the pointerInput
                // coroutine is cancelled as the node leaves the tree.
                awaitPointerEvent().changes.forEach { it.consume() }
            }
        }
    }

/**
 * The filled-accent call-to-action.
 *
 * [icon] prefixes the label.
 * [fillWidth] false shrinks to the label instead of stretching across the row.
 */
@Composable
internal fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    fillWidth: Boolean = true,
    /** Visual height of the pill; the touch area is padded up to [TAP_TARGET]. */
    minHeight: Dp = Tokens.Size.button,
    fontSize: TextUnit = Tokens.FontSize.body,
    fontWeight: FontWeight = FontWeight.SemiBold,
    /** Drawn before the label. */
    icon: ImageVector? = null,
) {
    // The one source feeds both the clickable and the indication below, so presses ripple inside
    // the clipped pill.
    val interactions = remember { MutableInteractionSource() }
    Row(
        modifier
            .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
            // The ripple is drawn inside the clipped pill below, not by clickable.
            .clickable(interactionSource = interactions, indication = null,
                enabled = enabled, role = Role.Button, onClick = onClick)
            // Pads the touch area up to TAP_TARGET while the pill keeps [minHeight].
            .padding(vertical = ((TAP_TARGET - minHeight) / 2f).coerceAtLeast(0.dp))
            .heightIn(min = minHeight)
            .clip(CircleShape)
            .background(if (enabled) Tokens.Colors.accent
                        else Tokens.Colors.accent.copy(alpha = 0.4f))
            .indication(interactions, ripple())
            .padding(horizontal = Tokens.Spacing.lg),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon?.let {
            // The label text names the button, so the icon stays silent.
            Icon(it, null, modifier = Modifier.size(Tokens.Size.iconDock),
                tint = Tokens.Colors.onAccent)
        }
        // With fill = false the label can shrink to its text and stay centered next to the icon.
        Text(
            text,
            // The label takes the leftover width without stretching to fill it.
            modifier = Modifier.weight(1f, fill = false).padding(vertical = Tokens.Spacing.xs),
            color = Tokens.Colors.onAccent,
            fontSize = fontSize,
            fontWeight = fontWeight,
            textAlign = TextAlign.Center,
            // At most two lines, ellipsized past that.
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/** A small monospace duration badge on a scrim pill. */
@Composable
internal fun DurationPill(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier
            .padding(Tokens.Spacing.xs)
            .background(Tokens.Colors.scrim, CircleShape)
            .padding(horizontal = Tokens.Spacing.sm, vertical = Tokens.Spacing.xs / 2),
        color = Tokens.Colors.textPrimary,
        fontSize = Tokens.FontSize.caption,
        fontFamily = FontFamily.Monospace,
        maxLines = 1,
    )
}

/**
 * A determinate accent bar over [trackColor], built on the Material3 indicator so it
 * keeps its progress semantics for accessibility.
 */
@Composable
internal fun ProgressBar(progress: () -> Float, trackColor: Color, modifier: Modifier = Modifier) =
    LinearProgressIndicator(progress = progress, modifier = modifier,
        color = Tokens.Colors.accent, trackColor = trackColor, gapSize = 0.dp,
        // No stop indicator at the end of the track.
        drawStopIndicator = {})
