package app.mcut.account

import android.app.Activity

/** Starts the Google sign-in from [activity]. */
suspend fun googleSignInAction(activity: Activity) {
    // Nothing is caught here; any sign-in failure reaches the caller.
    Account.googleSignIn(activity)
}
