package app.mcut.account

// Finished projects first.
private fun List<ServerApi.Project>.finishedFirst(): List<ServerApi.Project> =
    sortedByDescending { it.finished != null }
