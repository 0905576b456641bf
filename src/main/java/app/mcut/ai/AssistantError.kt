package app.mcut.ai

import app.mcut.account.HttpFailure
import uniffi.mcut_ffi.Service

/** An HTTP refusal from the assistant's provider, with the reason it gave. */
class AssistantError(status: Int, val reason: String) :
    HttpFailure(status, Service.ANTHROPIC, reason)
