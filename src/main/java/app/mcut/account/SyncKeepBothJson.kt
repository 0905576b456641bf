package app.mcut.account

import uniffi.mcut_ffi.Engine

// The server's version of a conflicted project, rebuilt as project JSON.
internal fun keepBothJson(conflict: ServerApi.Saved.Conflict): String =
    Engine.fromServerJson(conflict.body)
        .use(uniffi.mcut_ffi.Engine::projectJson)
