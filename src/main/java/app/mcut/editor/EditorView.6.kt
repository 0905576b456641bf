/*
 * Draws the editor preview: a rounded box shaped by the model's aspect ratio that reports its size
 * to the model and passes pointer input to previewGestures. Its canvas paints either a fitted trim
 * image alone or the current frame with the four-corner outline, the mask polyline and the centre
 * guides on top. An add-media prompt and the current toast are laid over the canvas. Every value
 * comes from EditorModel and is read again on each recomposition or redraw.
 */
package app.mcut.editor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.generated.ToolId
import app.mcut.ui.PrimaryButton
import kotlin.math.min
import kotlin.math.roundToInt

// -- Preview -------------------------------------------------------------

@Composable
internal fun Preview(model: EditorModel, modifier: Modifier) {
    // Captured outside the Canvas because the outline and mask points are multiplied by
    // density.density when drawn, which treats the model's points as dp and turns them into
    // pixels.
    val density = LocalDensity.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.sm)
            .testTag("editor.preview"),
        contentAlignment = Alignment.Center,
    ) {
        // clip comes before background so the fill takes the rounded corners, and pointerInput is
        // keyed on model so the gesture handler restarts if a different model instance arrives.
        Box(
            modifier =
                Modifier
                    .aspectRatio(model.aspectRatio)
                    .clip(RoundedCornerShape(Tokens.Radius.md))
                    .background(Tokens.Colors.background)
                    .previewSizeChanged(model, density)
                    .pointerInput(model) { previewGestures(model) },
            contentAlignment = Alignment.TopStart,
        ) {
            Canvas(Modifier.fillMaxSize()) {
                // A trim image is fitted and centred in the preview;
                // otherwise the preview frame is stretched to fill it.
                val trimSource = model.trimImage
                if (trimSource != null) {
                    // Taking the smaller ratio fits the whole image inside the canvas. For
                    // example, a 400x300 canvas and an 800x400 image give min(0.5, 0.75) = 0.5, a
                    // 400x200 draw size and a vertical offset of (300 - 200) / 2 = 50.
                    val scale =
                        min(size.width / trimSource.width, size.height / trimSource.height)
                    val drawWidth = (trimSource.width * scale).roundToInt()
                    val drawHeight = (trimSource.height * scale).roundToInt()
                    drawImage(
                        image = trimSource,
                        dstOffset =
                            IntOffset(
                                x = ((size.width - drawWidth) / 2f).roundToInt(),
                                y = ((size.height - drawHeight) / 2f).roundToInt(),
                            ),
                        dstSize = IntSize(drawWidth, drawHeight),
                    )
                    // While a trim image is shown, this early return skips the frame, outline,
                    // mask and guides.
                    return@Canvas
                }

                // The frame is scaled to the full canvas size without keeping its own proportions,
                // and nothing is drawn when it is null.
                model.preview?.let { frame ->
                    drawImage(
                        image = frame,
                        dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt()),
                    )
                }

                // Closed four-corner outline.
                val outline = model.outline
                // The outline is drawn only when there are exactly four points. Any other count,
                // including zero, draws no outline.
                if (outline.size == 4) {
                    val path =
                        Path().apply {
                            moveTo(outline[0].x * density.density, outline[0].y * density.density)
                            outline.drop(1).forEach { offset ->
                                lineTo(offset.x * density.density, offset.y * density.density)
                            }
                            // close adds the edge from the last corner back to the first, which
                            // makes the quad a closed shape.
                            close()
                        }
                    drawPath(path, Tokens.Colors.accent, style = Stroke(width = Tokens.Stroke.regular.toPx()))
                }

                // Open mask polyline.
                val mask = model.maskOutline
                // The mask needs at least two points to make one segment. Unlike the outline, it
                // is never closed.
                if (mask.size >= 2) {
                    val path =
                        Path().apply {
                            moveTo(mask[0].x * density.density, mask[0].y * density.density)
                            mask.drop(1).forEach { offset ->
                                lineTo(offset.x * density.density, offset.y * density.density)
                            }
                        }
                    drawPath(path, Tokens.Colors.accent, style = Stroke(width = Tokens.Stroke.regular.toPx()))
                }

                // Canvas center guides.
                val guide = Tokens.Colors.accent
                // The hairline width is converted to pixels inside the draw scope so that both
                // guides share one stroke width.
                val hairline = Tokens.Stroke.hairline.toPx()
                if (model.guideX) {
                    drawLine(guide, Offset(size.width / 2, 0f), Offset(size.width / 2, size.height), strokeWidth = hairline)
                }
                if (model.guideY) {
                    drawLine(guide, Offset(0f, size.height / 2), Offset(size.width, size.height / 2), strokeWidth = hairline)
                }
            }

            // Empty project with nothing being picked: prompt to add media.
            if (model.duration <= 0 && model.picking == null) {
                Column(
                    modifier = Modifier.align(Alignment.Center).padding(Tokens.Spacing.lg),
                    verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(R.string.editor_empty_project),
                        fontSize = Tokens.FontSize.body,
                        color = Tokens.Colors.textSecondary,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.testTag("editor.emptyProject"),
                    )
                    PrimaryButton(
                        text = stringResource(R.string.op_add_media),
                        onClick = { model.use(ToolId.AddMedia) },
                        fillWidth = false,
                        minHeight = Tokens.Size.control,
                        icon = McutIcons.plus,
                        modifier = Modifier.testTag("editor.emptyAdd"),
                    )
                }
            }

            // Toast pinned to the bottom centre, keyed by the toast itself.
            model.toast?.let { toast ->
                key(toast) {
                    ToastView(
                        toast,
                        Modifier.align(Alignment.BottomCenter).padding(
                            start = Tokens.Spacing.lg,
                            end = Tokens.Spacing.lg,
                            bottom = Tokens.Spacing.lg,
                        ),
                    )
                }
            }
        }
    }
}
