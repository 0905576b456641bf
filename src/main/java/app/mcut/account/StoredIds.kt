/*
 * Lists the project ids that the sync store reports.
 */
package app.mcut.account

private fun storedIds(): List<String> = Sync.store.ids()
