/*
 * Stand-in for ML Kit GenAI Prompt (com.google.mlkit:genai-prompt), which Maven Central doesn't
 * serve and which needs AICore's on-device model: the members the app calls, over a plain
 * stand-in model. It is downloadable until downloaded (the download runs through its events), and
 * its answer comes from the prompt: the prompt's last line, the request, without a "Label:" in
 * front, so a request that already says what to do (a JSON list of operations) is that answer.
 */
package com.google.mlkit.genai.prompt

import com.google.mlkit.genai.common.DownloadStatus
import com.google.mlkit.genai.common.FeatureStatus
import com.google.mlkit.genai.common.GenAiException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The entry point to the on-device model. */
object Generation {
    fun getClient(): GenerativeModel = StandInModel
}

/** Generates content with the on-device model. */
interface GenerativeModel {
    /** One of [FeatureStatus]. */
    suspend fun checkStatus(): Int

    fun download(): Flow<DownloadStatus>

    suspend fun generateContent(prompt: String): GenerateContentResponse
}

class GenerateContentResponse(val candidates: List<Candidate>)

class Candidate(val text: String)

private object StandInModel : GenerativeModel {
    /** The stand-in model's size, fetched in [CHUNKS] steps. */
    private const val SIZE = 4L * 1024 * 1024
    private const val CHUNKS = 4

    @Volatile
    private var downloaded = false

    override suspend fun checkStatus() = if (downloaded) FeatureStatus.AVAILABLE else FeatureStatus.DOWNLOADABLE

    override fun download(): Flow<DownloadStatus> = flow {
        emit(DownloadStatus.DownloadStarted(SIZE))
        for (chunk in 1..CHUNKS) emit(DownloadStatus.DownloadProgress(SIZE * chunk / CHUNKS))
        downloaded = true
        emit(DownloadStatus.DownloadCompleted)
    }

    override suspend fun generateContent(prompt: String): GenerateContentResponse {
        if (!downloaded) throw GenAiException("the model isn't downloaded")
        val request = prompt.lines().lastOrNull { it.isNotBlank() }?.trim()
            ?: throw GenAiException("empty prompt")
        return GenerateContentResponse(listOf(Candidate(request.replace(Regex("^\\w+:\\s*"), ""))))
    }
}
