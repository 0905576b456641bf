/*
 * Builds the settings screens in Jetpack Compose: a main page of tappable rows that summarize
 * current choices, and a language picker of radio-style choices. Both screens wrap their content
 * in Page, which draws the background, applies safe-drawing insets and adds a back-and-title bar.
 * Page runs the content in its ColumnScope, so each screen can give its scrolling column
 * weight(1f) to fill the height below the bar. Navigation is left to the caller's callbacks, while
 * the picker writes the selection through AppLanguage.choose.
 */
package app.mcut.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import app.mcut.R
import app.mcut.account.Account
import app.mcut.account.ServerField
import app.mcut.ai.AssistantSettings
import app.mcut.generated.AppLanguages
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.IconButton
import uniffi.mcut_ffi.coreVersion

/**
 * Main settings page: general and captions sections, plus developer entries in debug builds.
 *
 * @param onBack Navigate back.
 * @param onLanguage Open the language page.
 * @param onCaptionsEngine Open captions-engine settings.
 * @param onPhase0 Open the phase 0 page.
 * @param onAccount Open the account page.
 * @param onAi Open AI settings.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onLanguage: () -> Unit,
    onCaptionsEngine: () -> Unit,
    onPhase0: () -> Unit,
    onAccount: () -> Unit,
    onAi: () -> Unit,
) {
    val context = LocalContext.current
    // remember with no keys computes this once while the screen stays composed; runCatching and
    // orEmpty turn a failed package lookup or a null versionName into an empty string instead of
    // an exception.
    val appVersion = remember {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
            .getOrNull().orEmpty()
    }
    // Remembered so the FFI call runs once rather than on every recomposition.
    val core = remember { coreVersion() }
    Page(title = stringResource(R.string.settings_title), onBack = onBack) {
        // verticalScroll comes before padding, so the padding scrolls with the rows rather than
        // staying fixed at the edges.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = Tokens.Spacing.lg, vertical = Tokens.Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        ) {
            SectionTitle(stringResource(R.string.settings_general))
            // AppLanguage.current() returns null when no language has been chosen, and the row
            // then shows the localized system-default label.
            SettingsRow(
                stringResource(R.string.settings_language),
                AppLanguage.current()?.name ?: stringResource(R.string.settings_language_system),
                onLanguage,
                Modifier.testTag("settings.language"),
            )
            // The account row appears only when accounts are available; while signed out its value
            // is null, so SettingsRow draws just the title and chevron.
            if (Account.isAvailable) {
                SettingsRow(
                    title = stringResource(R.string.settings_account),
                    value = if (Account.isSignedIn) Account.userName else null,
                    onClick = onAccount,
                    modifier = Modifier.testTag("settings.account"),
                )
            }
            SettingsRow(
                stringResource(R.string.settings_ai),
                when (AssistantSettings.getKind()) {
                    AssistantSettings.Kind.OnDevice -> stringResource(R.string.ai_on_device)
                    null -> null
                    else -> AssistantSettings.modelTitle(context, AssistantSettings.model)
                },
                onAi,
                Modifier.testTag("settings.ai"),
            )
            // This top padding adds to the column's sm spacing, leaving a larger gap between
            // sections than between rows.
            SectionTitle(
                stringResource(R.string.settings_captions),
                Modifier.padding(top = Tokens.Spacing.md),
            )
            SettingsRow(
                stringResource(R.string.captions_engine),
                CaptionsEngine.engineTitle(context, CaptionsEngine.chosenEngine),
                onCaptionsEngine,
                Modifier.testTag("settings.captionsEngine"),
            )
            // The developer section appears only in debug builds; ServerField is composed inline
            // within the scrolling column.
            if (Account.isDebug) {
                SectionTitle(
                    stringResource(R.string.settings_developer),
                    Modifier.padding(top = Tokens.Spacing.md),
                )
                ServerField()
                SettingsRow(stringResource(R.string.settings_phase0), null, onPhase0,
                    Modifier.testTag("settings.phase0"))
            }
            // Debug builds show both app and core versions, other builds only the app version; an
            // empty appVersion is formatted in as an empty value.
            Text(
                text = if (Account.isDebug) stringResource(R.string.settings_version, appVersion, core)
                else stringResource(R.string.settings_app_version, appVersion),
                modifier = Modifier.fillMaxWidth().padding(Tokens.Spacing.md)
                    .testTag("settings.version"),
                color = Tokens.Colors.textMuted,
                fontSize = Tokens.FontSize.caption,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Language picker: system default plus the generated app languages. */
@Composable
fun LanguageScreen(onBack: () -> Unit) {
    // Read once per composition and compared by code below, so a row matches the current language
    // even if it is a different object.
    val current = AppLanguage.current()
    Page(stringResource(R.string.settings_language), onBack) {
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = Tokens.Spacing.lg, vertical = Tokens.Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
        ) {
            // The system row is selected exactly when no language is set, and tapping it passes
            // null to clear the choice.
            Choice(stringResource(R.string.settings_language_system), current == null,
                { AppLanguage.choose(null) }, Modifier.testTag("language.system"))
            for (language in AppLanguages.all) {
                // Every generated language row shares the tag "language.option", so tests must
                // tell them apart by text or position; the safe call leaves all of them unselected
                // when current is null.
                Choice(language.name, current?.code == language.code,
                    { AppLanguage.choose(language) }, Modifier.testTag("language.option"))
            }
        }
    }
}

/** Shared page shell: a back + title bar above the page content. */
@Composable
fun Page(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The background is drawn before the inset padding, so the color reaches under the system bars
    // while the content stays inside the safe area.
    Column(
        modifier = Modifier.fillMaxSize().background(Tokens.Colors.background)
            .semantics { testTagsAsResourceId = true }
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
        // heightIn sets only a minimum, so a title that wraps to two lines makes the bar taller
        // instead of being clipped.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Tokens.Size.topBar)
                .padding(horizontal = Tokens.Spacing.xs),
            horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                icon = McutIcons.back,
                label = stringResource(R.string.common_back),
                onClick = onBack,
                // Mirror the back icon in right-to-left layouts.
                modifier = Modifier.testTag("settings.back").graphicsLayer(
                    scaleX = if (LocalLayoutDirection.current == LayoutDirection.Ltr) 1f else -1f,
                ),
            )
            // weight(1f) gives the title whatever width the back button leaves; text beyond two
            // lines ends in an ellipsis.
            Text(title, Modifier.weight(1f).padding(end = Tokens.Spacing.md),
                color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.title,
                fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        // Called inside this Column's scope, which is what lets callers use weight to fill the
        // height below the bar.
        content()
    }
}

/**
 * Muted semibold group heading; the caller's modifier is applied before the horizontal padding, so
 * a caller's top padding stacks with it.
 */
@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier.padding(horizontal = Tokens.Spacing.xs), color = Tokens.Colors.textMuted,
        fontSize = Tokens.FontSize.label, fontWeight = FontWeight.SemiBold)
}

/** A value row with a flexible right side that truncates long values. */
@Composable
fun SettingsRow(title: String, value: String?, onClick: () -> Unit, modifier: Modifier) {
    // maxWidth is the full row width before inner padding; on a 360dp row the value text is capped
    // at 162dp.
    BoxWithConstraints(modifier.fillMaxWidth()) {
        val valueWidth = maxWidth * 0.45f
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Tokens.Size.rowMinHeight)
                .clip(RoundedCornerShape(Tokens.Radius.md))
                .background(Tokens.Colors.surface)
                .clickable(role = Role.Button, onClick = onClick)
                .padding(Tokens.Spacing.md),
            horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // In a Row, weighted children are measured after the others, so the title gets the
            // width left after the value and chevron.
            Text(
                title,
                modifier = Modifier.weight(1f),
                color = Tokens.Colors.textPrimary,
                fontSize = Tokens.FontSize.body,
            )
            // A null value omits the text entirely, while an empty string would still compose an
            // empty Text.
            if (value != null) {
                Text(
                    value,
                    modifier = Modifier.widthIn(max = valueWidth),
                    color = Tokens.Colors.textMuted,
                    fontSize = Tokens.FontSize.body,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Chevron()
        }
    }
}

/**
 * Radio-style row: Role.RadioButton plus the selected semantics report its state to accessibility
 * services, so the check icon needs no content description.
 */
@Composable
private fun Choice(title: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    Row(
        modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.rowMinHeight)
            .clip(RoundedCornerShape(Tokens.Radius.md))
            .background(Tokens.Colors.surface)
            .clickable(role = Role.RadioButton, onClick = onClick)
            .semantics { this.selected = selected }
            .padding(Tokens.Spacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f), color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body)
        if (selected) Icon(McutIcons.check, null, Modifier.size(Tokens.Size.iconDock), tint = Tokens.Colors.accent)
    }
}

/**
 * Decorative trailing arrow with no content description, flipped with scaleX -1 in right-to-left
 * layouts in the same way as the back button.
 */
@Composable
private fun Chevron() {
    // Mirror the chevron in right-to-left layouts.
    Icon(McutIcons.chevron, null, Modifier.size(Tokens.Size.icon).graphicsLayer(
        scaleX = if (LocalLayoutDirection.current == LayoutDirection.Ltr) 1f else -1f,
    ), tint = Tokens.Colors.textMuted)
}
