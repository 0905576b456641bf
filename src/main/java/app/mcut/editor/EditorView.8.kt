/*
 * Compose pieces for the editor: a tool search panel, a full-screen overlay for running work, a
 * dialog about the captions speech model, and a project rename dialog. The search panel keeps no
 * search state of its own. It reads model.searchQuery, model.searchResults and model.dock, and
 * sends typing, picks and closing back through model.search, model.useResult and
 * model.closeSearch. The rename dialog edits a local copy of the name and passes it to
 * model.rename; Cancel and outside taps clear model.renaming instead. The overlay and the model
 * question dialog work only from the values and callbacks they are given.
 */
package app.mcut.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.IconButton
import app.mcut.ui.ToolButton
import app.mcut.ui.DockShape
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextAlign
import app.mcut.ui.ProgressBar
import app.mcut.ui.blockTouches
import app.mcut.ui.glass
import java.util.Locale
import uniffi.mcut_ffi.formatDecimal

@Composable
internal fun SearchPanel(model: EditorModel, modifier: Modifier) {
 // Focuses the search field as soon as the panel is shown.
 val requester = remember { FocusRequester() }
 // The Unit key runs this effect once each time the panel enters composition, not on every
 // recomposition.
 LaunchedEffect(Unit) { requester.requestFocus() }

 // Modifier order matters: the outer padding leaves a margin, and the background and the empty tap
 // detector cover only the area inside it, so taps on the panel are swallowed rather than passed
 // to what lies behind.
 Column(
 modifier =
 modifier
 .fillMaxWidth()
 .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.sm)
 .background(Tokens.Colors.surfaceRaised, DockShape)
 .pointerInput(Unit) { detectTapGestures {} }
 .padding(Tokens.Spacing.md),
 verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
 ) {
 Row(
 horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
 verticalAlignment = Alignment.CenterVertically,
 ) {
 // The field is controlled: it shows only model.searchQuery, so model.search must update that
 // value for typed text to appear. The IME Search action uses the first result that model.canUse
 // accepts; with results [A rejected, B accepted] it uses B, and if none is accepted nothing
 // happens.
 BasicTextField(
 value = model.searchQuery,
 onValueChange = model::search,
 modifier =
 Modifier
 .weight(1f)
 .heightIn(min = Tokens.Size.controlLg)
 .background(Tokens.Colors.surface, CircleShape)
 .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.md)
 .focusRequester(requester)
 .testTag("tools.searchField"),
 textStyle =
 TextStyle(color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body),
 cursorBrush = SolidColor(Tokens.Colors.accent),
 keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
 keyboardActions = KeyboardActions(onSearch = { model.searchResults.firstOrNull { model.canUse(it) }?.let(model::useResult) }),
 singleLine = true,
 decorationBox = { inner ->
 Box(contentAlignment = Alignment.CenterStart) {
 // The hint is drawn only while the query is empty, and inner() comes after it so the cursor and
 // text paint on top.
 if (model.searchQuery.isEmpty()) {
 Text(
 stringResource(R.string.tools_search),
 color = Tokens.Colors.textMuted,
 fontSize = Tokens.FontSize.body,
 )
 }
 inner()
 }
 },
 )
 IconButton(McutIcons.close, stringResource(R.string.editor_close), model::closeSearch)
 }
 // There are three cases: any results show the row; no results with a non-blank query shows the
 // empty message; a blank query with no results shows nothing below the field.
 if (model.searchResults.isNotEmpty()) {
 // One horizontally scrollable row of matching tools.
 Row(
 modifier = Modifier.horizontalScroll(rememberScrollState()),
 horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
 verticalAlignment = Alignment.Top,
 ) {
 // Each result is matched to its dock entry by tool. A tool missing from the dock is shown
 // disabled and off with no reason. A reason is looked up only when an entry exists but is
 // disabled.
 model.searchResults.forEach { tool ->
 val entry = model.dock.firstOrNull { it.tool == tool }
 ToolButton(
 icon = tool.icon,
 title = stringResource(tool.titleRes),
 enabled = entry != null,
 on = entry?.on ?: false,
 why = entry?.takeUnless { it.enabled }?.reasonKey?.let { stringForKey(LocalContext.current, it) },
 modifier = Modifier.testTag("tools.result"),
 onClick = { model.useResult(tool) },
 )
 }
 }
 } else if (model.searchQuery.isNotBlank()) {
 Box(
 modifier = Modifier.fillMaxWidth().heightIn(min = Tokens.Size.rowMinHeight),
 contentAlignment = Alignment.Center,
 ) {
 Text(stringResource(R.string.tools_no_results), color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.label)
 }
 }
 }
}

// region Primitives

/** Work in progress over the editor: its title, a note, the progress when known, and Cancel. */
@Composable
internal fun WorkProgress(title: String, note: String?, progress: Float?, onCancel: () -> Unit) {
 // The scrim fills the whole area and blockTouches keeps the editor beneath from reacting while
 // work runs.
 Box(
 Modifier.fillMaxSize().background(Tokens.Colors.scrim).blockTouches().testTag("editor.work"),
 contentAlignment = Alignment.Center,
 ) {
 Column(
 Modifier.padding(Tokens.Spacing.xl).glass(RoundedCornerShape(Tokens.Radius.lg)).padding(Tokens.Spacing.lg),
 verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md),
 horizontalAlignment = Alignment.CenterHorizontally,
 ) {
 // A null progress shows an indeterminate spinner; otherwise the bar reads the value through a
 // lambda.
 if (progress == null) CircularProgressIndicator(color = Tokens.Colors.accent)
 else ProgressBar({ progress }, Tokens.Colors.controlFill, Modifier.fillMaxWidth())
 Text(title, color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body, textAlign = TextAlign.Center)
 note?.let { Text(it, color = Tokens.Colors.textSecondary, fontSize = Tokens.FontSize.label, textAlign = TextAlign.Center) }
 TextButton(onClick = onCancel, modifier = Modifier.testTag("editor.workCancel")) {
 Text(stringResource(R.string.common_cancel), color = Tokens.Colors.textSecondary)
 }
 }
 }
}

/** Asks whether to download the speech model captions need, or to use the system's engine. */
@Composable
internal fun ModelQuestionCard(question: ModelQuestion, onDismiss: () -> Unit) {
 val context = LocalContext.current
 val model = question.model
 // Bytes become decimal megabytes with zero fraction digits in the device locale, e.g. 75,000,000
 // bytes gives 75.0 before formatting.
 val megabytes = formatDecimal(model.sizeBytes.toDouble() / 1e6, 0u, Locale.getDefault().toLanguageTag())
 // The body names the model by its localized title, falling back to model.id when no string is
 // found for titleKey. Both action buttons dismiss first and then run their action.
 AlertDialog(
 onDismissRequest = onDismiss,
 modifier = Modifier.testTag("captions.modelQuestion"),
 title = { Text(stringResource(R.string.captions_model_missing_title)) },
 text = {
 Text(stringResource(R.string.captions_model_missing, stringForKey(context, model.titleKey) ?: model.id, megabytes))
 },
 confirmButton = {
 TextButton(onClick = { onDismiss(); question.onDownload() }) {
 Text(stringResource(R.string.captions_model_download, megabytes))
 }
 },
 dismissButton = {
 Row {
 // The system engine button appears only when question.onSystem is non-null.
 question.onSystem?.let { system ->
 TextButton(onClick = { onDismiss(); system() }) { Text(stringResource(R.string.captions_use_system)) }
 }
 TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) }
 }
 },
 )
}

/** Renames the project; a blank name is not taken. */
@Composable
internal fun RenameDialog(model: EditorModel) {
 // The remembered text is seeded from model.name once; later changes to model.name while the
 // dialog is open do not reset it.
 var text by remember { mutableStateOf(model.name) }
 AlertDialog(
 onDismissRequest = { model.renaming = false },
 modifier = Modifier.semantics { testTagsAsResourceId = true },
 title = { Text(stringResource(R.string.op_rename_project)) },
 text = {
 Column(verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs)) {
 OutlinedTextField(text, { text = it }, Modifier.testTag("editor.renameField"), singleLine = true)
 // Blank includes whitespace-only input, so "   " shows this warning and also disables the save
 // button, which otherwise passes the text to model.rename exactly as typed.
 if (text.isBlank()) Text(stringResource(R.string.draft_name_invalid), color = Tokens.Colors.warning, fontSize = Tokens.FontSize.label)
 }
 },
 confirmButton = {
 TextButton(onClick = { model.rename(text) }, enabled = text.isNotBlank(), modifier = Modifier.testTag("editor.renameSave")) {
 Text(stringResource(R.string.draft_rename))
 }
 },
 dismissButton = {
 TextButton(onClick = { model.renaming = false }) { Text(stringResource(R.string.common_cancel)) }
 },
 )
}

// endregion
