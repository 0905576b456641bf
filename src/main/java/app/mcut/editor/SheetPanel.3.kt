/*
 * Renders a labelled slider for a Double value, with a header row showing the title and the
 * formatted value above a track. The caller owns the value: each change goes out through onChange,
 * whose flag is true only for drag changes from the track, and onEnd fires when a drag finishes.
 * Tapping the formatted value, or the merged accessibility click action, resets to defaultValue
 * when the value differs from it. The track works on a 0..1 position converted to and from the
 * real value through the scale extensions. The semantics node reads the latest value and range
 * through updated-state holders, so its lambdas never act on stale parameters.
 */
package app.mcut.editor

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import app.mcut.R
import app.mcut.generated.Tokens
import kotlin.ranges.ClosedFloatingPointRange

/** Schieberegler mit Titelzeile; Tippen auf den Wert setzt ihn auf [defaultValue] zurück. */
@Composable
internal fun ValueSlider(
    name: String,
    title: String,
    value: Double,
    range: ClosedFloatingPointRange<Double>,
    defaultValue: Double,
    format: (Double) -> String,
    haptics: Haptics?,
    onChange: (Double, Boolean) -> Unit,
    scale: SliderScale? = SliderScale.Linear,
    showsTitle: Boolean = true,
    onEnd: () -> Unit = {},
) {
    // Set to true on each drag change from the track and back to false when the drag finishes;
    // while it is true the value text is hidden.
    val scrubbingState = remember { mutableStateOf(false) }
    val scrubbing by scrubbingState
    // These holders let lambdas that outlive a recomposition, such as the pointerInput(Unit) block
    // and the semantics actions, call the newest callbacks and read the newest value and range.
    val lastOnChange = rememberUpdatedState(onChange)
    val lastOnEnd = rememberUpdatedState(onEnd)
    val shownValue = rememberUpdatedState(value)
    val shownRange = rememberUpdatedState(range)
    val formatted = format(value)
    val resetText = stringResource(R.string.slider_reset)
    Column(
        modifier = Modifier.fillMaxWidth()
            .semantics(mergeDescendants = true) {
                // Shared by the step and reset actions. It clamps into the current range and
                // returns false when the clamped target equals the shown value, so an action that
                // changes nothing is not reported as handled. For example, with range 0.0..1.0,
                // value 1.0 and target 1.2, the target clamps to 1.0 and the call returns false.
                fun setSliderValue(target: Double): Boolean {
                    val clamped = target.coerceIn(shownRange.value.start, shownRange.value.endInclusive)
                    if (clamped == shownValue.value) return false
                    lastOnChange.value(clamped, false)
                    return true
                }
                contentDescription = title
                stateDescription = formatted
                // With a null scale, no range info is published.
                if (scale != null) progressBarRangeInfo = scale.progressRangeInfo(
                    shownValue.value,
                    shownRange.value,
                )
                accessibilityStep(
                    get = { shownValue.value },
                    set = ::setSliderValue,
                    valueRange = { shownRange.value },
                )
                // The reset action returns false when the value already equals the default.
                onClick(label = resetText) {
                    if (shownValue.value != defaultValue) setSliderValue(defaultValue) else false
                }
            }
            .testTag("slider.$name"),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (showsTitle) {
                Text(
                    text = title,
                    color = Tokens.Colors.textSecondary,
                    fontSize = Tokens.FontSize.label,
                    modifier = Modifier.weight(1f),
                )
            } else {
                Spacer(Modifier.weight(1f))
            }
            // Alpha 0 hides the value during a drag but keeps it laid out, so the header row keeps
            // its height.
            Text(
                formatted,
                color = Tokens.Colors.textPrimary,
                fontSize = Tokens.FontSize.label,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.graphicsLayer(alpha = if (scrubbing) 0f else 1f)
                    .pointerInput(Unit) {
                        // Because the key is Unit, this detector is never restarted and reads the
                        // current value through shownValue; defaultValue is passed without
                        // clamping.
                        detectTapGestures {
                            if (shownValue.value != defaultValue) {
                                haptics?.light()
                                lastOnChange.value(defaultValue, false)
                            }
                        }
                    },
            )
        }
        // The track always runs left to right, also in right-to-left layouts.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            BoxWithConstraints(
                Modifier.fillMaxWidth().height(Tokens.Size.control),
            ) {
                // The Slider sees only a position in 0f..1f. onValueChange maps it back with the
                // latest range from shownRange.
                Slider(
                    value = value.sliderValueToPosition(range, scale).toFloat(),
                    onValueChange = {
                        it.toDouble().sliderPositionToValue(shownRange.value, scale)
                            .also { v ->
                                scrubbingState.value = true
                                // The true flag marks a drag in progress; tap and accessibility
                                // changes pass false.
                                lastOnChange.value(v, true)
                            }
                    },
                    onValueChangeFinished = {
                        scrubbingState.value = false
                        lastOnEnd.value()
                    },
                    valueRange = 0f..1f,
                    modifier = Modifier.fillMaxWidth().height(Tokens.Size.control),
                )
            }
        }
    }
}
