/*
 * Turns each reason a recording stopped by itself into its localized message.
 */
package app.mcut.record

import android.content.Context
import app.mcut.R
import uniffi.mcut_ffi.formatDecimal
import java.util.Locale

/** Why a recording stopped by itself. */
enum class StopReason {
    LimitReached, LowSpace, WriteFailed;

    /** The message shown for this reason. */
    fun text(context: Context): String = when (this) {
        // Minutes come from recordSettings.maxSeconds at call time, formatted with no decimals in
        // the default locale; 300 seconds gives 5.
        LimitReached -> context.getString(
            R.string.record_limit_reached,
            formatDecimal(recordSettings.maxSeconds / 60.0, 0u, Locale.getDefault().toLanguageTag()),
        )
        LowSpace -> context.getString(R.string.record_low_space)
        WriteFailed -> context.getString(R.string.record_write_failed)
    }
}
