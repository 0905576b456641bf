/*
 * Shows the filter choices for one clip: a "none" tile followed by one tile per name from
 * filterNames, each with a thumbnail, then an intensity slider while a filter is set, then a
 * button that copies the look to every clip. A Thumbnails renderer fills a shared state map in the
 * background, and the tiles redraw as each image arrives. Every choice goes through model.edit,
 * and the current look is read again from the engine whenever model.revision changes, so the tiles
 * and slider follow the engine's state.
 */
package app.mcut.editor

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.mcut.R
import app.mcut.generated.Tokens
import app.mcut.ui.WordFitText

import kotlin.math.roundToInt

import uniffi.mcut_ffi.filterNames
import uniffi.mcut_ffi.formatDecimal

@Composable
fun FilterSheet(
  model: EditorModel,
  clipId: String,
) {
  val context = LocalContext.current
  val density = LocalDensity.current
  // Read once for the life of this composition; its order sets both the tile order and the
  // selected index.
  val names = remember { filterNames() }
  // Keyed on revision so each edit re-reads the clip's look; a null look counts as no filter,
  // which selects the "none" tile.
  val look = remember(model.revision) { model.engine.clipLook(clipId) }
  // Keyed by filter name, with NONE for the plain thumbnail; writing an entry recomposes only the
  // tiles that read it.
  val thumbnails = remember { mutableStateMapOf<String, ImageBitmap>() }
  // Tiles keep the clip's aspect ratio at the fixed thumbnail height.
  val tileWidth = (THUMBNAIL_HEIGHT.value * model.aspectRatio).roundToInt().toFloat().dp

  // Keyed on clipId, so switching clips cancels the running renderer and starts a new one, and
  // leaving the sheet cancels it too.
  DisposableEffect(clipId) {
    val renderer = Thumbnails(
      model,
      clipId,
      names,
      with(density) { THUMBNAIL_HEIGHT.roundToPx() },
    ) { name, image -> thumbnails[name] = image }
    renderer.start()
    onDispose { renderer.cancel() }
  }

  // indexOf gives -1 for no filter or an unknown one, and the +1 maps that to tile 0, the "none"
  // tile; the second name (index 1) maps to tile 2.
  TileRow(
    selected = names.indexOf(look?.filter) + 1,
  ) {
    // Clearing the filter keeps the current intensity, or 1 when there is no look; live = false
    // records a single committed edit.
    item {
      Tile(
        title = stringResource(R.string.filter_none),
        image = thumbnails[NONE],
        width = tileWidth,
        selected = look?.filter == null,
        modifier = Modifier.testTag("filter.none"),
      ) { model.edit { it.setFilter(clip = clipId, filter = null, intensity = look?.intensity ?: 1f, live = false) } }
    }
    // Falls back to the raw name when no string exists for the "filter.<name>" key.
    items(names) { name ->
      Tile(
        title = stringForKey(context, "filter.$name") ?: name,
        image = thumbnails[name],
        width = tileWidth,
        selected = look?.filter == name,
        modifier = Modifier.testTag("filter.$name"),
      ) { model.edit { it.setFilter(clip = clipId, filter = name, intensity = look?.intensity ?: 1f, live = false) } }
    }
  }

  // Copied into a local value so the slider's callback keeps a non-null name even though look is
  // replaced on the next revision.
  val filter = look?.filter
  if (look != null && filter != null) {
    // The value is shown as a whole percent, so 0.356 is formatted as 35.6 with 0 decimals; drag
    // updates pass their live flag through, and onEnd finishes the drag in the model.
    ValueSlider(
      name = "filterIntensity",
      title = stringResource(R.string.filter_intensity),
      value = look.intensity.toDouble(),
      range = 0.0..1.0,
      defaultValue = 1.0,
      format = { value -> context.getString(R.string.unit_percent, formatDecimal(value = value * 100.0, decimals = 0u, locale = model.locale)) },
      haptics = model.haptics,
      onChange = { value, live -> model.edit { it.setFilter(clip = clipId, filter = filter, intensity = value.toFloat(), live = live) } },
      onEnd = model::endDragging,
    )
  }
  ApplyToAll(model = model, clipId = clipId)
}

@Composable
fun ApplyToAll(
  model: EditorModel,
  clipId: String,
) {
  SheetButton(
    title = stringResource(R.string.look_apply_all),
    onClick = { model.applyLookToAll(sourceClip = clipId) },
    modifier = Modifier.testTag("look.applyAll"),
  )
}

/**
 * One selectable thumbnail with a caption; the title also serves as the tile's accessibility
 * description.
 */
@Composable
private fun Tile(
  title: String,
  image: ImageBitmap?,
  width: Dp,
  selected: Boolean,
  modifier: Modifier,
  onClick: () -> Unit,
) {
  ScrolledTile {
    ChoiceTile(selected = selected, onClick = onClick, modifier = modifier.semantics { contentDescription = title }) {
      Column(
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        Box(
          modifier = Modifier
            .size(width, THUMBNAIL_HEIGHT)
            .clip(RoundedCornerShape(Tokens.Radius.sm))
            .background(Tokens.Colors.surface),
          contentAlignment = Alignment.TopStart,
        ) {
          // Until the thumbnail arrives, the tile shows only the rounded surface colour.
          if (image != null) {
            Image(
              bitmap = image,
              contentDescription = null,
              modifier = Modifier.matchParentSize(),
              contentScale = ContentScale.Crop,
            )
          }
        }
        // Two lines are always reserved, so captions of different lengths keep the thumbnails
        // aligned; the width is never below the minimum tile width.
        WordFitText(
          text = title,
          style = TextStyle(
            color = Tokens.Colors.textSecondary,
            fontSize = Tokens.FontSize.caption,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
          ),
          lines = 2,
          modifier = Modifier.width(maxOf(width, Tokens.Size.tileMinWidth)),
          minLines = 2,
        )
      }
    }
  }
}

/**
 * Map key used to look up the unfiltered thumbnail.
 */
private const val NONE: String = "none"
private val THUMBNAIL_HEIGHT = 96.dp
