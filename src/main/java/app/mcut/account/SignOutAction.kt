package app.mcut.account

import androidx.compose.runtime.MutableState

/** Signs out everywhere, then clears the [signingOut] flag. */
suspend fun signOutAction(signingOut: MutableState<Boolean>) {
    Account.signOutEverywhere()
    // Skipped if signOutEverywhere throws, which leaves the flag set.
    signingOut.value = false
}
