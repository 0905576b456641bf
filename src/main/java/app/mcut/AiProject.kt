package app.mcut

import android.content.Context

import app.mcut.account.Account
import app.mcut.account.ServerApi
import app.mcut.editor.Exporter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import uniffi.mcut_ffi.Engine

/**
 * Opens a project the AI left on signed-in storage and exports a preview of it
 * locally through [Engine.fromServerJson].
 */
object AiProject {
    class NoProjects : Exception()

    class Unreachable(cause: Throwable) : Exception(cause)

    /** Falls back to the emulator's alias for the host loopback. */
    val server: String get() = Account.server ?: "http://10.0.2.2:8787"

    /**
     * Fetch the first project with origin `ai` on signed-in storage and its raw document.
     * The document stays opaque until the core hands it to [Engine.fromServerJson].
     */
    suspend fun latest(): Pair<ServerApi.Project, String> {
        try {
            if (!Account.isSignedIn) Account.devSignIn()
            val api = Account.api ?: throw IllegalStateException("not signed in")
            return withContext(Dispatchers.IO) {
                // Takes the first project, in the order the server lists them, whose origin is ai;
                // an empty list or no match throws NoProjects.
                val project = api.projects().firstOrNull { it.origin == "ai" }
                    ?: throw NoProjects()
                project to api.project(project.id)
            }
        } catch (e: NoProjects) {
            // NoProjects is rethrown unchanged so callers can tell an account with no AI project
            // apart; every other failure, including sign-in, becomes Unreachable.
            throw e
        } catch (e: Exception) {
            throw Unreachable(e)
        }
    }

    /**
     * Export a finished copy of the fetched project using the test files as media.
     */
    fun export(
        context: Context, document: String,
        progress: (Double) -> Unit,
    ): Exporter.Result {
        val engine = Engine.fromServerJson(document)
        return VideoCheck.export(
            context, engine, VideoCheck.testFiles(context), progress)
    }
}
