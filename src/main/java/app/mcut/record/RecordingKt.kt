@file:JvmName("RecordingKt")

package app.mcut.record

import android.content.Context
import app.mcut.R
import app.mcut.editor.stringForKey
import uniffi.mcut_ffi.Failure
import uniffi.mcut_ffi.failureKey

/** The sentence shown for [failure]: the string for its key, or the generic error. */
fun failureSentence(context: Context, failure: Failure): String =
    failureKey(failure)?.let { stringForKey(context, it) }
        ?: context.getString(R.string.error_other)
