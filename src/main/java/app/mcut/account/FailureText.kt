/*
 * Shows a failure as up to three stacked label lines: a warning-coloured title and message, then a
 * muted reason sentence looked up from its key. The column is marked as a polite live region, so
 * accessibility services announce the failure when it appears without cutting off what they are
 * saying.
 */
package app.mcut.account

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import app.mcut.editor.stringForKey
import app.mcut.generated.Tokens

/**
 * A failure under the control that caused it: an optional title, what failed, and why, the
 * [reason] being a sentence key resolved here.
 */
@Composable
fun FailureText(
    message: String?,
    reason: String? = null,
    modifier: Modifier = Modifier,
    testTag: String? = null,
    title: String? = null,
) {
    val context = LocalContext.current
    // The reason arrives as a sentence key, such as one from sentenceKey, and is resolved to text
    // here; a null key gives no third line.
    val why = reason?.let { stringForKey(context, it) }
    // The test tag, when given, goes before the semantics, so tests find the whole block rather
    // than one line of it.
    Column(
        (if (testTag != null) modifier.testTag(testTag) else modifier)
            .semantics { liveRegion = LiveRegionMode.Polite },
    ) {
        // Each part is skipped when null, so a call with everything null draws an empty column.
        title?.let { Text(it, color = Tokens.Colors.warning, fontSize = Tokens.FontSize.label, fontWeight = FontWeight.SemiBold) }
        message?.let { Text(it, color = Tokens.Colors.warning, fontSize = Tokens.FontSize.label) }
        why?.let { Text(it, color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.label) }
    }
}
