/*
 * Suspend wrapper handing the activity to Account.googleSignIn; needs a coroutine.
 */
package app.mcut.account

import android.app.Activity

suspend fun googleSignInAction(activity: Activity) {
    Account.googleSignIn(activity)
}
