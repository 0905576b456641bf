package app.mcut.account

/** Signs in with the development account. */
suspend fun devSignInAction() {
    // Nothing is caught here; any sign-in failure reaches the caller.
    Account.devSignIn()
}
