package app.mcut.account

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import app.mcut.R
import app.mcut.ai.AssistantSettings
import app.mcut.ai.OnDeviceModel
import app.mcut.generated.Tokens
import app.mcut.settings.Page

/**
 * Signed-out account banner.
 *
 * Shows the signed-out message with a dismiss action and, when sign-in is possible, a sign-in
 * action: the interactive Google flow when Google sign-in is configured and an Activity is at hand,
 * the fallback sign-in otherwise. A failed attempt shows its reason below the banner.
 */
@Composable
fun SignedOutBanner(modifier: Modifier = Modifier) {
    val activity = LocalActivity.current // needed for the interactive Google sign-in.
    val signIn = rememberSignIn()
    // Offer sign-in whenever the backend is available and either Google sign-in is configured or
    // this is a debug build.
    val canSignIn = Account.isAvailable && (Account.hasGoogleSignIn || Account.isDebug)
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
        BannerBox(
            stringResource(R.string.error_signed_out),
            null,
            Account::dismissSignedOut,
            Modifier.testTag("account.signedOut")) {
            if (canSignIn) {
                Text(
                    text = stringResource(R.string.account_sign_in),
                    color = Tokens.Colors.accent,
                    fontSize = Tokens.FontSize.label,
                    fontWeight = FontWeight.SemiBold,
                    modifier =
                        Modifier.heightIn(min = Tokens.Size.tapTarget)
                            .clip(RoundedCornerShape(Tokens.Radius.sm))
                            .clickable(
                                enabled = !signIn.working,
                                role = Role.Button,
                                onClick = remember(activity, signIn) {{
                                    // Without Google sign-in configured, which canSignIn allows
                                    // only in a debug build, the fallback always runs. With it
                                    // configured, the fallback runs only when no Activity is
                                    // available.
                                    when {
                                        !Account.hasGoogleSignIn -> signIn.run { devSignInAction() }
                                        activity != null -> signIn.run { googleSignInAction(activity) }
                                        else -> signIn.run { devSignInAction() }
                                    }
                                }})
                            .padding(
                                horizontal = Tokens.Spacing.sm, vertical = Tokens.Spacing.md)
                                .testTag("account.signIn"))
            }
        }
        if (signIn.failed) {
            FailureText(
                stringResource(R.string.account_sign_in_failed),
                signIn.reason,
                Modifier.padding(horizontal = Tokens.Spacing.sm),
                "account.error")
        }
    }
}

/** AI settings page; checks the on-device model's availability when first shown. */
@Composable
fun AiSettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Read once when the screen enters composition; a null key shows as an empty field. Later
    // changes to AssistantSettings.apiKey do not reach this state while the screen stays shown.
    val apiKey = remember { mutableStateOf(AssistantSettings.apiKey ?: "") }
    val scope = rememberCoroutineScope()
    // Runs once each time the screen enters composition, not on recomposition. The check gets the
    // screen's remembered scope, so it is cancelled when the screen leaves composition.
    LaunchedEffect(Unit) { OnDeviceModel.check(scope) }
    Page(stringResource(R.string.settings_ai), onBack) {
        AiSettingsPage(apiKey, context)
    }
}
