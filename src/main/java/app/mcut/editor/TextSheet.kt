package app.mcut.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import uniffi.mcut_ffi.TextStyleRecord
import uniffi.mcut_ffi.colorNameKey
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.sameColor
import uniffi.mcut_ffi.sliderValue
import uniffi.mcut_ffi.textDefaults
import uniffi.mcut_ffi.textPalette
import uniffi.mcut_ffi.textPresetList

/** Blur radius of the shadow that stands in for a preset's outline in [PresetTile]. */
private const val OUTLINE_BLUR = 4f

/**
 * The Text inspector sheet for one text clip. [initialClip] is null for a fresh clip,
 * which is added on Done, on the first style change, or when the sheet closes.
 */
@Composable
fun TextSheet(model: EditorModel, initialClip: String?) {
    // The core's default look, outline and box colours and size range.
    val defaults = remember { textDefaults() }
    val presets = remember { textPresetList() }
    val palette = remember { textPalette() }
    // Hydrate the draft from the clip; nothing to load for a fresh clip.
    val loaded = remember { initialClip?.let { model.engine.textDetail(it) } }
    // This becomes non-null after the first add, so later saves update that clip instead of adding
    // another.
    val clipIdState = remember { mutableStateOf(initialClip) }
    var clipId by clipIdState
    val textState = remember { mutableStateOf(loaded?.text ?: "") }
    var text by textState
    // This is the text last written to the engine. saveText compares against it to skip a setText
    // when nothing changed.
    val savedState = remember { mutableStateOf(loaded?.text ?: "") }
    var savedText by savedState
    val styleState = remember { mutableStateOf(loaded?.style ?: defaults.style) }
    var style by styleState
    // A caption line, so style edits can apply to the whole caption track.
    val captionState = remember { mutableStateOf(initialClip != null && isCaption(model, initialClip)) }
    var caption by captionState
    // Whether a caption edit spreads to every line or only the tapped one.
    val applyAllState = remember { mutableStateOf(true) }
    var applyToAll by applyAllState
    val fieldFocus = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current

    fun saveText() = saveText(model, textState, clipIdState, savedState, styleState)

    fun change(dragging: Boolean = false, transform: (TextStyleRecord) -> TextStyleRecord) =
        change(focusManager, model, styleState, clipIdState, textState, savedState, captionState, applyAllState, dragging, transform)

    // Re-read after a caption translation: a tracked clip that vanished retargets to the
    // first caption line, and the draft rehydrates from the tracked clip.
    fun reload() {
        val current = clipId
        // After a translation the tracked line may be gone. If no caption lines remain, clipId
        // keeps the stale id, the detail lookup below finds nothing, and the draft is left
        // unchanged.
        if (current != null && model.engine.textDetail(current) == null) {
            model.engine.captionLines().firstOrNull()?.let { line ->
                clipId = line.clipId
                model.select(line.clipId)
            }
        }
        // savedText is reset along with text, so closing the sheet right after a reload does not
        // issue a redundant setText.
        clipId?.let { model.engine.textDetail(it) }?.let { detail ->
            text = detail.text
            savedText = detail.text
            style = detail.style
            caption = isCaption(model, detail.clipId)
        }
    }

    // Field focused on open only for a fresh clip.
    LaunchedEffect(Unit) { if (initialClip == null) fieldFocus.requestFocus() }
    // Saves the pending text when the sheet closes.
    DisposableEffect(Unit) {
        // Closing the sheet saves the pending text. For a fresh clip this is the point where it
        // gets added if Done was never pressed.
        SaveTextOnDispose(model, textState, clipIdState, savedState, styleState)
    }
    BasicTextField(
        value = text,
        onValueChange = { text = it },
        singleLine = true,
        textStyle = TextStyle(color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body),
        cursorBrush = SolidColor(Tokens.Colors.accent),
        keyboardOptions = KeyboardOptions(
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = { saveText() }),
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.controlLg)
            .background(Tokens.Colors.surface, RoundedCornerShape(Tokens.Radius.md))
            .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.md)
            .focusRequester(fieldFocus)
            .testTag("text.field"),
        decorationBox = { inner ->
            Box(contentAlignment = Alignment.CenterStart) {
                // The placeholder shows only for an empty field. Whitespace hides it, even though
                // saveText treats blank text as nothing to save.
                if (text.isEmpty()) {
                    Text(
                        stringResource(R.string.text_placeholder),
                        color = Tokens.Colors.textMuted,
                        fontSize = Tokens.FontSize.body,
                    )
                }
                inner()
            }
        },
    )

    // Preset tiles.
    TileRow(presets.indexOfFirst { it.id == style.preset }.coerceAtLeast(0)) {
        val content = PresetItemContent(presets, context, focusManager, model, styleState, clipIdState, textState, savedState,
            captionState, applyAllState)
        items(presets.size, key = { presets[it].id }) { content(this, it) }
    }
    // Palette: text colour, group-wide for a caption.
    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.Start,
    ) {
        for (hex in palette) {
            // Colours without a name of their own fall back to the generic colour label for
            // accessibility.
            val colorName =
                stringForKey(context, colorNameKey(hex)) ?: stringResource(R.string.text_color)
            ColorSwatch(
                hex = hex,
                selected = sameColor(style.color, hex),
                label = colorName,
                onClick = { change { it.copy(color = hex) } },
                modifier = Modifier.testTag("text.color"),
            )
        }
    }
    // Font size, formatted as a percent via `unit_percent`.
    ValueSlider(
        name = "textSize",
        title = stringResource(R.string.text_size),
        value = style.size.toDouble(),
        range = defaults.size.span,
        defaultValue = defaults.size.defaultValue,
        format = { value ->
            context.getString(
                R.string.unit_percent,
                formatDecimal(value * 100.0, 0u, model.locale),
            )
        },
        haptics = model.haptics,
        onChange = { value, dragging ->
            change(dragging) { it.copy(size = sliderValue(defaults.size, value).toFloat()) }
        },
        onEnd = model::endDragging,
    )
    // Alignment: left / centre / right.
    Row(Modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs)) {
        // These strings must match the values held in style.align. Any other value is labelled,
        // and shown by AlignButton, as centre.
        for ((align, tag) in listOf("left" to "text.alignLeft", "center" to "text.alignCenter", "right" to "text.alignRight")) {
            val alignLabel = stringResource(
                when (align) {
                    "left" -> R.string.text_align_left
                    "right" -> R.string.text_align_right
                    else -> R.string.text_align_center
                },
            )
            AlignButton(
                align = align,
                active = style.align == align,
                label = alignLabel,
                modifier = Modifier.testTag(tag),
            ) {
                change { it.copy(align = align) }
            }
        }
    }
    // Outline / box / bold: independent toggles.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs)) {
        // The transform reads the current style `it`. Turning the outline back on restores
        // the default outline, not a colour a preset had set.
        ChipButton(
            title = stringResource(R.string.text_outline),
            selected = style.outline != null,
            onClick = {
                change { it.copy(outline = if (it.outline == null) defaults.outline else null) }
            },
            modifier = Modifier.weight(1f).testTag("text.outline"),
        )
        // Like outline, re-enabling the box uses the default box colour rather than any earlier
        // backdrop colour.
        ChipButton(
            title = stringResource(R.string.text_box),
            selected = style.background != null,
            onClick = {
                change { it.copy(background = if (it.background == null) defaults.boxColor else null) }
            },
            modifier = Modifier.weight(1f).testTag("text.box"),
        )
        ChipButton(
            title = stringResource(R.string.text_bold),
            selected = style.bold,
            onClick = {
                change { it.copy(bold = !it.bold) }
            },
            modifier = Modifier.weight(1f).testTag("text.bold"),
        )
    }
    // Caption-only controls: the apply-to-all toggle and translation.
    if (caption) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            ChipButton(
                title = stringResource(R.string.captions_apply_all),
                selected = applyToAll,
                onClick = { applyToAll = !applyToAll },
                modifier = Modifier.testTag("captions.applyAll"),
            )
        }
        // reload is passed in so a finished translation can retarget and rehydrate this sheet's
        // draft.
        CaptionTranslation(model, ::reload)
    }
}

/**
 * Writes the text: `setText` on an existing clip only when it changed, otherwise adds a clip at the
 * playhead with the staged style and selects it.
 */
internal fun saveText(
    model: EditorModel,
    textState: MutableState<String>,
    clipIdState: MutableState<String?>,
    savedState: MutableState<String>,
    styleState: MutableState<TextStyleRecord>,
) {
    // Text and style are snapshotted together so an added clip gets the draft exactly as it stood
    // at this point, and the same text is written and recorded as saved.
    val value = textState.value
    // Blank text never adds a clip or overwrites one. Clearing an existing clip's field leaves its
    // stored text as it was.
    if (value.isBlank()) return
    val id = clipIdState.value
    if (id != null) {
        if (value != savedState.value) {
            model.edit { it.setText(id, value) }
            savedState.value = value
        }
        return
    }
    val chosen = styleState.value
    var created: String? = null
    model.edit { engine ->
        val newId = engine.addTextAt(value, model.timeline.playheadSeconds())
        // `created` stays null unless the edit block ran, so clipId and the selection change only
        // when a clip was actually added.
        created = newId
        // A clip added with the default look needs no second call. Any other staged style is
        // written with dragging false.
        if (chosen != textDefaults().style) engine.setTextStyle(newId, chosen, false)
    }
    created?.let { newId ->
        clipIdState.value = newId
        savedState.value = value
        model.select(newId)
    }
}

/**
 * Applies a style change: a fresh clip (no clip id yet) is created through [saveText], a caption
 * with apply-to-all restyles every line, anything else restyles the one clip.
 */
internal fun change(
    focusManager: FocusManager,
    model: EditorModel,
    styleState: MutableState<TextStyleRecord>,
    clipIdState: MutableState<String?>,
    textState: MutableState<String>,
    savedState: MutableState<String>,
    captionState: MutableState<Boolean>,
    applyAllState: MutableState<Boolean>,
    dragging: Boolean = false,
    transform: (TextStyleRecord) -> TextStyleRecord,
) {
    // This drops focus from the text field before applying the new style.
    focusManager.clearFocus()
    // The style is updated before the null check so that saveText on a fresh clip picks up the new
    // look. If the text is still blank, the style only stays staged until a later add.
    styleState.value = transform(styleState.value)
    val id = clipIdState.value
    if (id == null) {
        saveText(model, textState, clipIdState, savedState, styleState)
        return
    }
    val next = styleState.value
    // With apply-to-all the whole caption track is restyled and `id` is not used. Turning it off
    // limits later edits to this one line.
    if (captionState.value && applyAllState.value) {
        model.edit { it.setCaptionStyle(next, dragging) }
        return
    }
    model.edit { it.setTextStyle(id, next, dragging) }
}

/**
 * A text-preset tile: a miniature of the look with the preset's text colour, weight,
 * outline (drawn as a soft-blur `Shadow`) and box backdrop. The tile speaks under its
 * own name.
 */
@Composable
fun PresetTile(
    title: String,
    style: TextStyleRecord,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    ScrolledTile {
        ChoiceTile(
            selected = selected,
            onClick = onClick,
            modifier = modifier.semantics { contentDescription = title },
        ) {
            Box(
                Modifier
                    .height(Tokens.Size.tileArtHeight)
                    .widthIn(min = Tokens.Size.tileArtWidth)
                    .background(Tokens.Colors.surface, RoundedCornerShape(Tokens.Radius.sm))
                    .padding(horizontal = Tokens.Spacing.sm),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    title,
                    color = hexColor(style.color),
                    fontSize = Tokens.FontSize.label,
                    fontWeight = if (style.bold) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                    // Carry the outline as a soft-blur shadow.
                    style = TextStyle(
                        shadow = style.outline?.let {
                            // A 4px blur shadow in the outline colour gives only an approximate
                            // outline on the small tile.
                            Shadow(color = hexColor(it), blurRadius = OUTLINE_BLUR)
                        },
                    ),
                    modifier = Modifier
                        .then(
                            // The box backdrop only where the preset carries one.
                            style.background?.let {
                                Modifier.background(hexColor(it), RoundedCornerShape(Tokens.Radius.sm))
                            } ?: Modifier,
                        )
                        .padding(horizontal = Tokens.Spacing.xs),
                )
            }
        }
    }
}

/** One alignment button: an icon disc (accent when selected) for its [align]. */
@Composable
private fun AlignButton(
    align: String,
    active: Boolean,
    label: String,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val icon = when (align) {
        "left" -> McutIcons.alignLeft
        "right" -> McutIcons.alignRight
        else -> McutIcons.alignCenter
    }
    // The outer box gives the full tap target with a circular click area. The smaller inner disc
    // is what is drawn.
    Box(
        modifier
            .size(Tokens.Size.tapTarget)
            .clip(CircleShape)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics {
                contentDescription = label
                // `selected` lets accessibility services announce which alignment is active.
                selected = active
            },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .size(Tokens.Size.control)
                .background(if (active) Tokens.Colors.accent else Tokens.Colors.surface, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no description of its own because the outer box already carries the
            // label.
            Icon(icon, null, Modifier.size(Tokens.Size.icon), tint = if (active) Tokens.Colors.onAccent else Tokens.Colors.textPrimary)
        }
    }
}
