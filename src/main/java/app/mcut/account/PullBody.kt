/*
 * Returns the server API's project-with-history text for one id, unchanged.
 */
package app.mcut.account

private fun pullBody(api: ServerApi, id: String): String = api.projectWithHistory(id)
