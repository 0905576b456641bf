package app.mcut.editor

import uniffi.mcut_ffi.SpeechModelRecord

/**
 * Вопрос о модели распознавания речи: скачать её или обойтись тем, что есть у системы.
 * Диалог владеет ответом, но не исполнением.
 */
class ModelQuestion(
    val model: SpeechModelRecord,
    val onDownload: () -> Unit,
    /** Пользоваться тем, что у системы уже есть. */
    val onSystem: (() -> Unit)?,
)
