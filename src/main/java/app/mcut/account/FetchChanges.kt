/*
 * Passes the given value straight to the server API's changes call.
 */
package app.mcut.account

private fun fetchChanges(api: ServerApi, since: Long): ServerApi.Changes = api.changes(since)
