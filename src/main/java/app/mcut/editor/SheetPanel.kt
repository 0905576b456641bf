/*
 * Draws a bottom sheet whose header (grabber, title and optional done check) doubles as a drag
 * handle and whose body sits under a computed height cap. A drag offset written by the header's
 * gesture handler is smoothed by an animation and applied as a vertical offset to the whole sheet.
 * The header's measured height feeds back into the body cap on the next composition, and that cap
 * is both applied to a scrolling body and provided to the content through a composition local.
 */
package app.mcut.editor

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.IconButton
import kotlin.math.roundToInt

/** Columns in the shared glyph grid. */
private const val GRID_COLUMNS = 5

/** Bottom sheet with a grabber, a title row and a body capped to what is left of [maxHeight]. */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SheetPanel(
    /** Header text, elided to one line. */
    title: String,
    /** Dismiss action for the header check. Null drops the check and disables
     *  drag-to-dismiss. */
    onDone: (() -> Unit)?,
    modifier: Modifier = Modifier,
    maxHeight: Dp = Dp.Infinity,
    /** Whether the body scrolls within the computed viewport. */
    scrolls: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    val density = LocalDensity.current
    // Drag distance in pixels, never negative; reset to zero whenever a gesture ends or is
    // cancelled.
    var drag by remember { mutableFloatStateOf(0f) }
    // Animating the offset makes the sheet ease back to rest after the reset to zero instead of
    // jumping.
    val animatedDrag by animateFloatAsState(drag, label = "sheet drag")
    // The pointerInput(Unit) block starts once, so it reads the dismiss action through this holder
    // to see the latest onDone rather than the one from the first composition.
    val done by rememberUpdatedState(onDone)
    val shape = RoundedCornerShape(topStart = Tokens.Radius.lg, topEnd = Tokens.Radius.lg)
    // The union takes the larger bottom inset of the navigation bar and the keyboard, so the
    // bottom spacer never counts both.
    val insets = WindowInsets.navigationBars.union(WindowInsets.ime)
    // Reading this during composition recomposes the sheet as the keyboard opens or closes.
    val imeBottom = with(density) { WindowInsets.ime.getBottom(density).toDp() }
    // Starts at zero, so the first frame's cap ignores the header; the onSizeChanged measurement
    // then triggers a recomposition with the real value.
    var headerHeight by remember { mutableStateOf(0.dp) }
    // An unbounded maxHeight leaves the body unbounded too.
    val contentMax = if (maxHeight == Dp.Infinity) {
        Dp.Infinity
    } else {
        // The header, the navigation bar (unless the IME already covers it) and the body
        // padding come off the cap.
        val navigationBottom = if (imeBottom > 0.dp) 0.dp else with(density) { WindowInsets.navigationBars.getBottom(density).toDp() }
        // For example, with maxHeight 600.dp, a 60.dp header, a 24.dp navigation bar and spacings
        // summing to 24.dp, the body gets 492.dp; the result never drops below
        // sheetContentMinHeight.
        maxOf(Tokens.Size.sheetContentMinHeight, maxHeight - headerHeight - navigationBottom - Tokens.Spacing.sm - Tokens.Spacing.md)
    }
    // The outer cap adds the keyboard height because the bottom spacer grows by that much, which
    // keeps the space left for the body unchanged while the keyboard is open.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(max = if (maxHeight == Dp.Infinity) Dp.Infinity else maxHeight + imeBottom)
            .offset { IntOffset(0, animatedDrag.roundToInt()) }
            .background(Tokens.Colors.surfaceRaised, shape)
            .semantics { testTagsAsResourceId = true }
            // Catches taps on the sheet body so they don't fall through to what is beneath.
            .pointerInput(Unit) { detectTapGestures { } }
            .padding(horizontal = Tokens.Spacing.lg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The grabber and header row form the drag handle: dragging down moves the sheet,
        // and releasing past [Tokens.Size.swipeToClose] dismisses it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { headerHeight = with(density) { it.height.toDp() } }
                .pointerInput(Unit) {
                    // Deltas arrive in pixels, so the threshold is converted to pixels before the
                    // comparison on release.
                    detectVerticalDragGestures(
                        onDragEnd = {
                            if (drag > with(density) { Tokens.Size.swipeToClose.toPx() }) {
                                // Dismissal happens only on release past the threshold; shorter
                                // drags just spring back through the reset below.
                                done?.invoke()
                            }
                            drag = 0f
                        },
                        onDragCancel = {
                            drag = 0f
                        },
                    ) { change, dragAmount ->
                        if (done == null) return@detectVerticalDragGestures
                        // Only reached when a dismiss action exists; with none, the handler
                        // returns early, leaves drag at zero and does not consume the event.
                        change.consume()
                        // Clamping stops the sheet from rising above its resting place: at 10 px,
                        // an upward delta of -30 gives 0, not -20.
                        drag = (drag + dragAmount).coerceAtLeast(0f)
                    }
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The grabber is drawn only; the drag handling comes from the enclosing header column.
            Box(
                modifier = Modifier
                    .padding(top = Tokens.Spacing.sm)
                    .size(width = Tokens.Size.grabberWidth, height = Tokens.Size.grabberHeight)
                    .background(Tokens.Colors.textMuted.copy(alpha = 0.5f), CircleShape),
            )
            // The minimum height keeps the row as tall as a large control whether or not the check
            // is shown.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Tokens.Size.controlLg)
                    .padding(top = Tokens.Spacing.xs),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight gives the title all width not taken by the check, so a long title is
                // elided before the check is pushed aside.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = Tokens.Colors.textPrimary,
                    fontSize = Tokens.FontSize.title,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Done check, shown only when the sheet can be dismissed.
                if (onDone != null)
                    // onDone is a parameter, so the null check above lets it be passed directly as
                    // the click action.
                    IconButton(
                        icon = McutIcons.check,
                        label = stringResource(R.string.sheet_done),
                        onClick = onDone,
                        modifier = Modifier.testTag("sheet.done"),
                        tint = Tokens.Colors.accent,
                    )
            }
        }
        // The body; its height cap is published to the content.
        CompositionLocalProvider(LocalSheetContentMax provides contentMax) {
            // The height cap and the scrolling apply only when scrolls is true; otherwise the body
            // grows freely, though contentMax is still provided above.
            Column(
                modifier = Modifier.padding(top = Tokens.Spacing.sm, bottom = Tokens.Spacing.md).then(if (scrolls) Modifier.heightIn(max = contentMax).verticalScroll(rememberScrollState()) else Modifier), verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md), horizontalAlignment = Alignment.Start,
            ) {
                // Children are laid out with md spacing between them, starting at the top.
                content()
            }
        }
        // Pads below the body by the larger of the navigation bar and keyboard insets so the
        // content stays clear of both.
        Spacer(Modifier.windowInsetsBottomHeight(insets))
    }
}
