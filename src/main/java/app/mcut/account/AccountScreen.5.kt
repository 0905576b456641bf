/*
 * Builds the scrollable body of the AI settings page inside a parent column, with an API key
 * field, a list of assistant models and an optional on-device toggle. Each edit to the key updates
 * the caller's state and is also passed to AssistantSettings.saveApiKey. The model list and the
 * on-device switch read their current values from AssistantSettings and write changes back through
 * its methods. Which on-device block appears depends on two OnDeviceModel flags.
 */
package app.mcut.account

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import app.mcut.R
import app.mcut.ai.AssistantSettings
import app.mcut.ai.OnDeviceModel
import app.mcut.editor.stringForKey
import app.mcut.generated.Tokens
import app.mcut.settings.SectionTitle

// Body of the AI settings page: the API key field, the model choices and the
// on-device model toggle.
@Composable
internal fun ColumnScope.AiSettingsPage(state: MutableState<String>, context: Context) {
    // weight(1f) makes this column take the height its siblings leave in the parent, and
    // verticalScroll lets longer content scroll within that height.
    Column(
        modifier = Modifier
            .weight(1f)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Tokens.Spacing.lg, vertical = Tokens.Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md),
    ) {
        SectionTitle(stringResource(R.string.ai_api_key))
        Field(
            state.value,
            stringResource(R.string.ai_api_key),
            {
                // The state is set before saving so the field shows the new text, and every change
                // the field reports is saved, not just the final value.
                state.value = it
                AssistantSettings.saveApiKey(it)
            },
            Modifier.fillMaxWidth().testTag("ai.apiKey"),
            true,
        )
        Note(stringResource(R.string.ai_api_key_note), Modifier.testTag("ai.apiKeyNote"))

        SectionTitle(stringResource(R.string.ai_model))
        // selectableGroup marks the model rows as a single group of choices for accessibility
        // services.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .selectableGroup()
                .testTag("ai.model"),
            verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
        ) {
            // For each model, the third argument is true only when its id equals
            // AssistantSettings.model, and tapping calls chooseModel with that id.
            for (model in AssistantSettings.choices) {
                // Falls back to the model id when no string exists for its title key.
                ModelRow(
                    stringForKey(context, model.titleKey) ?: model.id,
                    model.isDefault,
                    AssistantSettings.model == model.id,
                    { AssistantSettings.chooseModel(model.id) },
                )
            }
        }

        // With isAvailable true the toggle row is shown, with only isKnownUnavailable true a note
        // is shown instead, and with neither flag set this section is left out.
        if (OnDeviceModel.isAvailable) {
            // Clipping comes before the background and the toggle so both follow the rounded
            // shape, and the padding comes after toggleable so taps on the padded area also flip
            // the setting through keepOnDevice.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Tokens.Size.tapTarget)
                    .clip(RoundedCornerShape(Tokens.Radius.md))
                    .background(Tokens.Colors.surface)
                    .toggleable(
                        value = AssistantSettings.useOnDevice,
                        role = Role.Switch,
                        onValueChange = AssistantSettings::keepOnDevice,
                    )
                    .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.xs)
                    .testTag("ai.useOnDevice"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the label take the free width, which pushes the switch to the
                // end of the row.
                Text(
                    stringResource(R.string.ai_use_on_device),
                    modifier = Modifier.weight(1f),
                    color = Tokens.Colors.textPrimary,
                    fontSize = Tokens.FontSize.body,
                )
                // The whole row handles the toggle, so the switch itself takes no input.
                Switch(
                    checked = AssistantSettings.useOnDevice,
                    onCheckedChange = null,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Tokens.Colors.onAccent,
                        checkedTrackColor = Tokens.Colors.accent,
                    ),
                )
            }
        } else if (OnDeviceModel.isKnownUnavailable) {
            Note(stringResource(R.string.ai_on_device_unavailable))
        }
    }
}
