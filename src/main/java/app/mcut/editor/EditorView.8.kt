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
import app.mcut.ui.dockShape

@Composable
private fun SearchPanel(model: EditorModel, modifier: Modifier) {
 // Focuses the search field as soon as the panel is shown.
 val requester = remember { FocusRequester() }
 // Keyed on Unit, this runs once when the panel enters composition, not again on each keystroke.
 LaunchedEffect(Unit) { requester.requestFocus() }

 // The empty tap detector consumes taps on the panel so they do not reach whatever lies beneath
 // it.
 Column(
 modifier =
 modifier
 .fillMaxWidth()
 .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.sm)
 .background(Tokens.Colors.surfaceRaised, dockShape)
 .pointerInput(Unit) { detectTapGestures {} }
 .padding(Tokens.Spacing.md),
 verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
 ) {
 Row(
 horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
 verticalAlignment = Alignment.CenterVertically,
 ) {
 // The keyboard's Search action uses the first result that canUse accepts; if none qualifies, it
 // does nothing.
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
 // The hint shows only while the query is empty and is drawn before inner() so the typed text sits
 // on top.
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
 IconButton(McutIcons.Close, stringResource(R.string.editor_close), model::closeSearch)
 }
 if (model.searchResults.isNotEmpty()) {
 // One horizontally scrollable row of matching tools.
 Row(
 modifier = Modifier.horizontalScroll(rememberScrollState()),
 horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
 verticalAlignment = Alignment.Top,
 ) {
 model.searchResults.forEach { tool ->
 val entry = model.dock.firstOrNull { it.tool == tool }
 // Any dock entry keeps the button enabled; a disabled entry adds its reason text instead.
 ToolButton(
 icon = tool.icon,
 label = stringResource(tool.titleRes),
 enabled = entry != null,
 selected = entry?.on ?: false,
 subscriber = entry?.takeUnless { it.enabled }?.reasonKey?.let { stringForKey(LocalContext.current, it) },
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
