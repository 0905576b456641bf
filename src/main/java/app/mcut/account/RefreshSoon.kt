/*
 * Suspends through one Sync refresh, with no delay applied here.
 */
package app.mcut.account

private suspend fun refreshSoon() {
    Sync.refresh()
}
