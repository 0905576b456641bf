/*
 * Top-level suspend wrapper around Account.devSignIn; call it from a coroutine.
 */
package app.mcut.account

suspend fun devSignInAction() {
    Account.devSignIn()
}
