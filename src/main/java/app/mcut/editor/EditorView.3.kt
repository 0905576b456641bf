/*
 * Lays out the editor body inside a size-bounded box. A column stacks the bars and notices, the
 * preview, and a controls box holding the playback bar, timeline and dock. The search panel, the
 * open sheet and the media picker are drawn over that column. The three MutableIntState heights
 * are shared with the caller: onSizeChanged writes them after layout, and later compositions read
 * them back. Those reads size the sheet budget, refit the timeline and reserve space under the
 * preview, so each use lags one layout pass behind the measured size. Closing a sheet resets its
 * height to zero.
 */
package app.mcut.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.mcut.R
import app.mcut.TimelineCanvas
import app.mcut.account.ConflictBanner
import app.mcut.account.Account
import app.mcut.account.Sync
import app.mcut.account.SignedOutBanner
import app.mcut.ai.AssistantSheet
import app.mcut.generated.Tokens
import app.mcut.picker.PickerScreen
import app.mcut.ui.FontScaleAtMost

/*
 * Lays out the bounded editor body: the toolbar and banners, the preview,
 * the timeline, the search panel and the bottom sheet, with their state
 * updates.
 */
@Composable
fun BoxWithConstraintsScope.EditorContentBody(
    density: Density,
    insets: WindowInsets,
    model: EditorModel,
    toolbarHeight: MutableIntState,
    controlsHeight: MutableIntState,
    previewBase: Int,
    onBack: () -> Unit,
    sheetHeight: MutableIntState,
) {
    // Zero while the keyboard is hidden, which selects the else branch of sheetBudget.
    val imeBottom = with(density) { WindowInsets.ime.getBottom(density).toDp() }
    val topInset = with(density) { insets.getTop(density).toDp() }
    // The pixel height last reported by the onSizeChanged on the bars column, converted to dp;
    // before the first measure it holds whatever the caller stored.
    val topBar = with(density) { toolbarHeight.value.toDp() }
    // The sheet takes half the visible height; with the keyboard up it is
    // also capped so the preview keeps its minimum height.
    val byScreen = (maxHeight - topInset - imeBottom) / 2f
    // Example without a keyboard: maxHeight 800dp and topInset 24dp give byScreen 388dp, and that
    // is the budget unless sheetMinHeight is larger.
    val sheetBudget =
        if (imeBottom > 0.dp) {
            val available =
                maxHeight -
                    topInset -
                    imeBottom -
                    topBar -
                    Tokens.Size.previewMinHeight -
                    Tokens.Spacing.sm * 2f
            // The keyboard floor is applied last, so it wins even when available is negative; the
            // preview minimum then no longer holds.
            maxOf(Tokens.Size.sheetKeyboardMinHeight, minOf(byScreen, available))
        } else {
            maxOf(Tokens.Size.sheetMinHeight, byScreen)
        }
    // Pixel height of the inset-padded column, using the top and bottom of the passed insets
    // rather than the keyboard.
    val availablePx =
        with(density) { maxHeight.roundToPx() } -
            insets.getTop(density) -
            insets.getBottom(density)
    val gapPx = with(density) { (Tokens.Spacing.sm * 2f).roundToPx() }
    val minPreviewPx = with(density) { Tokens.Size.previewMinHeight.roundToPx() }
    // Largest sheet height that still leaves the toolbar, the minimum preview and the two gaps; it
    // goes negative when the bars are tall, which the clamp on controlMinPx absorbs.
    val sheetMaxPx = availablePx - toolbarHeight.value - minPreviewPx - gapPx

    // Refit the timeline when the space around it changes.
    LaunchedEffect(availablePx, toolbarHeight.value, controlsHeight.value) {
        model.fitTimeline(
            with(density) { (availablePx - toolbarHeight.value - controlsHeight.value).toDp().value },
        )
    }

    // Padding by the insets keeps every child inside the area that availablePx measures.
    Column(
        modifier = Modifier.fillMaxSize().windowInsetsPadding(insets),
        verticalArrangement = Arrangement.Top,
    ) {
        // Reports the height of the whole stack, banners included, so a banner appearing shrinks
        // the sheet limit and refits the timeline.
        Column(Modifier.onSizeChanged { toolbarHeight.value = it.height }) {
            // Font scaling beyond 1.35 is clamped here so large text cannot push the bars past
            // their layout.
            FontScaleAtMost(1.35f) {
                when {
                    // Multi-select swaps the whole top bar for the selection bar, which has no
                    // close or export actions.
                    model.multiSelect -> {
                        MarkedBar(model)
                    }

                    else -> {
                        // Export stays disabled while the export sheet is open and while the
                        // project has zero duration.
                        TopBar(
                            name = model.name,
                            onClose = onBack,
                            onExport = model::openExport,
                            exportEnabled = model.sheet != EditorModel.Sheet.Export && model.duration > 0.0,
                        )
                    }
                }
            }
            // The run blocks only scope each banner's condition; each banner appears
            // independently.
            run {
                if (Sync.conflict) ConflictBanner(Modifier.padding(horizontal = Tokens.Spacing.md))
            }
            run {
                if (Account.signedOutByServer) SignedOutBanner(Modifier.padding(horizontal = Tokens.Spacing.md))
            }
            // The save-failure notice offers a retry that calls back into the model; the text
            // takes the remaining width.
            if (model.saveFailed) {
                Row(
                    modifier =
                        Modifier.padding(horizontal = Tokens.Spacing.md).fillMaxWidth()
                            .background(
                                Tokens.Colors.surface,
                                RoundedCornerShape(Tokens.Radius.sm),
                            )
                            .padding(start = Tokens.Spacing.md)
                            .testTag("editor.saveFailed"),
                    horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        stringResource(R.string.editor_save_failed),
                        Modifier.weight(1f).padding(vertical = Tokens.Spacing.sm),
                        color = Tokens.Colors.warning,
                        fontSize = Tokens.FontSize.label,
                    )
                    TextButton(onClick = { model.retrySave() }) {
                        Text(stringResource(R.string.common_retry))
                    }
                }
            }
            // The missing-media notice is text only, with no action attached.
            if (model.mediaMissing) {
                Text(
                    stringResource(R.string.editor_media_missing),
                    Modifier
                        .padding(horizontal = Tokens.Spacing.md)
                        .fillMaxWidth()
                        .background(
                            Tokens.Colors.surface,
                            RoundedCornerShape(Tokens.Radius.sm),
                        )
                        .padding(Tokens.Spacing.md)
                        .testTag("editor.mediaMissing"),
                    color = Tokens.Colors.warning,
                    fontSize = Tokens.FontSize.label,
                )
            }
        }
        // The weight gives the preview whatever height the bars and the controls box leave, so
        // raising the controls' minimum height shrinks it.
        Preview(model, Modifier.weight(1f))
        // Example: a sheet of 900px over a previewBase of 300px reserves 600px, capped to 500px if
        // sheetMaxPx is 500. A sheet smaller than previewBase reserves 0, and a negative
        // sheetMaxPx is lifted back to 0 by the last clamp.
        val controlMinPx = (sheetHeight.value - previewBase).coerceAtLeast(0).coerceAtMost(sheetMaxPx).coerceAtLeast(0)
        // The minimum height applies only while a sheet is open, so the sheet drawn at the bottom
        // covers this box rather than the preview.
        Box(
            Modifier.fillMaxWidth().heightIn(
                min =
                    if (model.sheet ==
                        null
                    ) {
                        0.dp
                    } else {
                        with(density) { controlMinPx.toDp() }
                    },
            )
                // Hidden from accessibility while a sheet covers the controls.
                .then(if (model.sheet != null) Modifier.clearAndSetSemantics {} else Modifier),
        ) {
            Column {
                FontScaleAtMost(1.35f) {
                    PlaybackBar(model)
                }
                // In multi-select the cut handler is null, so taps never reach cutTapped.
                TimelineCanvas(model.timeline, model.revision, model::timelineChanged, Modifier.padding(top = Tokens.Spacing.sm).fillMaxWidth().height(model.timelineHeight.dp).testTag("editor.timeline"), model::pause, model::timelineEdited, if (model.multiSelect) null else model::cutTapped, model.timelineHandle, model.duration, model.isPlaying)
                // controlsHeight is not re-measured during search, so the spacer keeps the last
                // dock height and the timeline and preview do not jump.
                if (model.searching) {
                    // Keeps the space of the hidden controls while searching.
                    Box(Modifier.fillMaxWidth().height(with(density) { controlsHeight.value.toDp() }))
                } else {
                    FontScaleAtMost(1.35f) {
                        EditorDock(model, Modifier.onSizeChanged { controlsHeight.value = it.height })
                    }
                }
            }
        }
    }
    // Drawn after the column so it overlays it, and lifted above the keyboard, the navigation bar
    // and any cutout; an open sheet suppresses it.
    if (model.searching && model.sheet == null) {
        SearchPanel(
            model,
            Modifier.align(Alignment.BottomCenter).windowInsetsPadding(
                WindowInsets.ime.union(WindowInsets.navigationBars)
                    .union(WindowInsets.displayCutout),
            ),
        )
    }
    // key ties the subtree to the sheet value, so switching to a different sheet disposes the old
    // panel and its effect before the new one composes.
    model.sheet?.let { sheet ->
        key(sheet) {
            // Resetting to 0 on dispose lets controlMinPx drop back, so the reserved space under
            // the preview goes away when the sheet closes or changes.
            DisposableEffect(Unit) {
                onDispose { sheetHeight.value = 0 }
            }
            // onDone is null while an export runs, so the export sheet cannot be dismissed through
            // it. scrolls is the inverse of scrollsItself, so the panel scrolls only content that
            // does not scroll itself.
            SheetPanel(
                title = sheetTitle(sheet),
                onDone =
                    if (sheet == EditorModel.Sheet.Export && model.exporter.isRunning) null else model::closeSheet,
                maxHeight = sheetBudget,
                scrolls = !sheet.scrollsItself,
                modifier =
                    Modifier.align(Alignment.BottomCenter)
                        .windowInsetsPadding(WindowInsets.displayCutout)
                        .onSizeChanged { sheetHeight.value = it.height },
            ) {
                // The when covers every sheet kind; the kinds that carry a clip pass its id
                // through to their sheet.
                when (sheet) {
                    is EditorModel.Sheet.Speed -> SpeedSheet(model, sheet.clipId, sheet.curve)
                    is EditorModel.Sheet.Volume -> VolumeSheet(model, sheet.clipId)
                    is EditorModel.Sheet.Text -> TextSheet(model, sheet.clipId)
                    EditorModel.Sheet.Music -> MusicSheet(model)
                    EditorModel.Sheet.Format -> FormatSheet(model)
                    EditorModel.Sheet.Background -> BackgroundSheet(model)
                    is EditorModel.Sheet.Transition -> TransitionSheet(model, sheet.clipId)
                    is EditorModel.Sheet.Filter -> FilterSheet(model, sheet.clipId)
                    is EditorModel.Sheet.Adjust -> AdjustSheet(model, sheet.clipId)
                    is EditorModel.Sheet.Animation -> AnimationSheet(model, sheet.clipId)
                    is EditorModel.Sheet.Blend -> BlendSheet(model, sheet.clipId)
                    is EditorModel.Sheet.Effects -> EffectSheet(model, sheet.clipId)
                    is EditorModel.Sheet.Mask -> MaskSheet(model, sheet.clipId)
                    is EditorModel.Sheet.Chroma -> ChromaSheet(model, sheet.clipId)
                    is EditorModel.Sheet.Voice -> VoiceSheet(model, sheet.clipId)
                    is EditorModel.Sheet.Beats -> BeatsSheet(model, sheet.clipId)
                    EditorModel.Sheet.Captions -> CaptionsSheet(model)
                    // Opens an empty panel when the model has no assistant.
                    EditorModel.Sheet.Assistant -> model.assistant?.let { AssistantSheet(it) }
                    EditorModel.Sheet.History -> HistorySheet(model)
                    // The export sheet gets the exporter itself and closes through the same model
                    // callback as onDone.
                    EditorModel.Sheet.Export -> ExportSheet(model.exporter, model::closeSheet)
                }
            }
        }
    }
    // The picker is drawn last, above every sheet. Closing clears picking, and the Overlay kind
    // limits it to a single pick.
    model.picking?.let { picking ->
        PickerScreen(
            onClose = { model.picking = null },
            single = picking == EditorModel.Picking.Overlay,
            onAdd = model::picked,
        )
    }
}
