package app.mcut.account

/** Fetches the account's data export from the server. */
suspend fun exportDataTask(api: ServerApi): String = api.exportData()
