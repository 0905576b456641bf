/*
 * Composes the account sign-in controls and the signed-out banner. SignInButtons gets a SignIn
 * tied to the composition's coroutine scope through rememberSignIn. It routes each offered sign-in
 * action through that SignIn and reads its working, failed and reason state to disable buttons and
 * to show progress or failure text. SignedOutNotice shows a one-line banner that dismisses through
 * Account.
 */
package app.mcut.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.activity.compose.LocalActivity
import app.mcut.R
import app.mcut.editor.SheetButton
import app.mcut.generated.Tokens

/**
 * Returns the error's sentence key, falling back to "error.other" when sentenceKey yields null, so
 * the result is never null.
 */
internal fun failureKeyOrOther(error: Throwable): String =
    error.sentenceKey() ?: "error.other"

@Composable
internal fun rememberSignIn(): SignIn {
    val scope = rememberCoroutineScope()
    // Keyed on the scope, so the same SignIn and its working and failed state survive
    // recomposition and are rebuilt only when the scope instance changes.
    return remember(scope) { SignIn(scope) }
}

/**
 * The sign-in offers on one spacing axis: the Google button when it is available and,
 * in debug builds only, the dev shortcut, followed by progress and failure feedback.
 */
@Composable
fun SignInButtons() {
    // null outside an Activity; the Google button is then disabled.
    val activity = LocalActivity.current
    val signIn = rememberSignIn()
    Column(verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
        // When Google sign-in is unavailable the button is left out entirely rather than shown
        // disabled.
        if (Account.hasGoogleSignIn) {
            // Disabled while a sign-in runs or when there is no activity, so the requireNotNull in
            // the click lambda is only reached with an activity present. The lambda is remembered
            // per signIn and activity.
            GoogleButton(
                enabled = !signIn.working && activity != null,
                onClick = remember(signIn, activity) {
                    { signIn.run { Account.googleSignIn(requireNotNull(activity)) } }
                },
            )
        }
        if (Account.isDebug) {
            SheetButton(
                title = stringResource(R.string.account_dev_sign_in),
                onClick = remember(signIn) { { signIn.run { Account.devSignIn() } } },
                enabled = !signIn.working,
                modifier = Modifier.testTag("account.devSignIn"),
            )
        }
        // The progress indicator is centred within the column's width.
        if (signIn.working) {
            Busy(Modifier.align(Alignment.CenterHorizontally))
        }
        // The reason is passed alongside the fixed failure message.
        if (signIn.failed) {
            FailureText(
                message = stringResource(R.string.account_sign_in_failed),
                reason = signIn.reason,
                testTag = "account.error",
            )
        }
    }
}

/**
 * A pill-shaped button filled with the primary text colour, its label in the
 * background colour.
 */
@Composable
private fun GoogleButton(enabled: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Clip comes before background so the fill takes the pill shape, and clickable comes before
    // padding so the padded area also responds to taps. heightIn keeps at least the tap-target
    // height.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.tapTarget)
            .clip(CircleShape)
            .background(Tokens.Colors.textPrimary)
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = Tokens.Spacing.lg)
            .testTag("account.signIn"),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.account_sign_in),
            color = Tokens.Colors.background,
            fontSize = Tokens.FontSize.body,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/** One line, tappable to dismiss. */
@Composable
fun SignedOutNotice(modifier: Modifier = Modifier) {
    // The test tag is appended to the caller's modifier rather than replacing it.
    BannerBox(
        stringResource(R.string.error_signed_out),
        null,
        Account::dismissSignedOut,
        modifier.testTag("account.signedOut"),
    )
}
