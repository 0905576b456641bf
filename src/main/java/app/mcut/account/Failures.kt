package app.mcut.account

import java.net.SocketTimeoutException
import kotlinx.coroutines.CancellationException
import uniffi.mcut_ffi.Failure
import uniffi.mcut_ffi.Service
import uniffi.mcut_ffi.failureKey

/** A service outside the sync server refused a request with an HTTP status. */
open class HttpFailure(val status: Int, val service: Service, reason: String?) :
    Exception("$status ${reason.orEmpty()}")

/** The sentence key ("error.offline", "error.signedOut" ...) that says why this failed, if any. */
fun Throwable.sentenceKey(): String? = failureKey(
    when (this) {
        is ServerApi.Unreachable -> if (cause is SocketTimeoutException) Failure.Timeout else Failure.Offline
        is ServerApi.Refused -> Failure.Http(status.toUShort(), Service.MCUT)
        is HttpFailure -> Failure.Http(status.toUShort(), service)
        is CancellationException -> Failure.Cancelled
        else -> Failure.Other
    },
)

@JvmName("sentenceKeyOf")
fun sentenceKey(error: Throwable): String? = error.sentenceKey()

/** The sync server no longer takes the app token. A rejected API key elsewhere does not count. */
fun Throwable.isSignedOut(): Boolean = this is ServerApi.Refused && status == 401

@JvmName("isSignedOutOf")
fun isSignedOut(error: Throwable): Boolean = error.isSignedOut()
