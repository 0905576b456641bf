/*
 * Stand-in for ML Kit GenAI (com.google.mlkit:genai-common), which Maven Central doesn't serve:
 * only the members the app calls. See prompt/Generation.kt.
 */
package com.google.mlkit.genai.common

/** Where a model download is. */
sealed class DownloadStatus {
    class DownloadStarted(val bytesToDownload: Long) : DownloadStatus()

    class DownloadProgress(val totalBytesDownloaded: Long) : DownloadStatus()

    object DownloadCompleted : DownloadStatus()

    class DownloadFailed(val e: GenAiException) : DownloadStatus()
}

/** A failure of the on-device model. */
class GenAiException(message: String) : Exception(message)

/** What checkStatus answers. */
object FeatureStatus {
    const val UNAVAILABLE = 0
    const val DOWNLOADABLE = 1
    const val DOWNLOADING = 2
    const val AVAILABLE = 3
}
