/*
 * Shows a draft's cover image and a dialog for renaming a draft. Cover decodes the draft's cover
 * file off the main thread and crops it to fill its bounds, drawing nothing until the decode
 * yields a bitmap. RenameDialog holds the edited text, starts with it focused, and routes both the
 * keyboard Done action and the save button through one submit lambda. The private composables
 * below it only build the dialog's field, buttons and title.
 */
package app.mcut.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import app.mcut.Draft
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
internal fun Cover(draft: Draft) {
    val cover = draft.cover
    // Keyed on the modification time so a rewritten cover file is decoded again.
    val bitmap by produceState<ImageBitmap?>(initialValue = null, cover, cover?.lastModified()) {
        // Runs on the IO dispatcher. A null cover leaves the value null, so nothing is drawn.
        value = cover?.let { withContext(Dispatchers.IO) { decodeCoverImage(it) } }
    }
    if (bitmap != null) {
        Image(
            bitmap = bitmap!!,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}

@Composable
internal fun RenameDialog(
    current: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // Places the caret after the existing name rather than selecting it. For example, "Clip"
    // starts with the cursor at offset 4.
    var value by remember { mutableStateOf(TextFieldValue(current, selection = TextRange(current.length))) }
    val focusRenameField = remember { FocusRequester() }
    // Whitespace-only text such as "   " counts as blank, so both the save button and the Done
    // action do nothing.
    val canRename = value.text.isNotBlank()
    // One lambda serves both the IME action and the button, so both paths apply the same blank
    // check and trimming.
    val submit = remember(canRename, onSave) {
        {
            if (canRename) {
                // Leading and trailing spaces are dropped, so "  Trip  " is saved as "Trip".
                onSave(value.text.trim())
            }
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.semantics { testTagsAsResourceId = true },
        title = { RenameDialogTitle() },
        text = {
            RenameField(
                onAction = submit,
                focusRequester = focusRenameField,
                value = value,
                onValueChange = { value = it },
            )
        },
        confirmButton = {
            RenameButton(
                canRename = canRename,
                onRename = submit,
            )
        },
        dismissButton = { CancelButton(onDismiss = onDismiss) },
    )
    // Keyed on Unit, so focus is requested once when the dialog first enters composition, after
    // the field has attached the requester.
    LaunchedEffect(Unit) { focusRenameField.requestFocus() }
}

@Composable
private fun RenameField(
    onAction: () -> Unit,
    focusRequester: FocusRequester,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onAction() }),
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .testTag("draft.renameField"),
    )
}

@Composable
private fun CancelButton(onDismiss: () -> Unit) {
    Button(onClick = onDismiss) {
        // Passes the button's content scope so the label is laid out inside the button row.
        HomeDialogLabels.renameCancelLabel(this)
    }
}

@Composable
private fun RenameButton(canRename: Boolean, onRename: () -> Unit) {
    Button(onClick = onRename, enabled = canRename) {
        HomeDialogLabels.saveLabel(this)
    }
}

@Composable
private fun RenameDialogTitle() {
    HomeDialogLabels.renameTitle()
}
