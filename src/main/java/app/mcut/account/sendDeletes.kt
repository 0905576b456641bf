/*
 * Passes the project id straight to the server API's deleteProject call, with no other handling.
 */
package app.mcut.account

internal fun sendDeletes(
    api: ServerApi,
    id: String,
) {
    api.deleteProject(id)
}
