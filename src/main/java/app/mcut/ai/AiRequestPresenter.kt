/*
 * Shows the AI's open media request as a bottom card and runs its three answers. Choose media
 * swaps the card for the picker; the chosen items are uploaded through GiveToAi and their names
 * sent to fulfill the request. Decline answers no, and later puts the request away. The states
 * busy, failed, reason and unsent are handed to fulfillAiRequest and declineAiRequest, which set
 * them from their coroutines; the card reads them to disable buttons and to show a failure with a
 * retry.
 */
package app.mcut.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.mcut.R
import app.mcut.account.FailureText
import app.mcut.account.ServerApi
import app.mcut.editor.SheetButton
import app.mcut.generated.Tokens
import app.mcut.picker.PickerScreen
import app.mcut.ui.PrimaryButton
import kotlinx.coroutines.launch

/**
 * The AI's open media request, while [enabled]: what it asks for, with choose media, decline and
 * later. Chosen media is copied up through [GiveToAi] and the request fulfilled with the names it
 * went up under; a failed answer can be tried again.
 */
@Composable
fun AiRequestPresenter(enabled: Boolean) {
    val request = AiRequests.current
    if (!enabled || request == null) return
    // Each request gets its own state.
    key(request.id) { RequestCard(request) }
}

/**
 * busy, failed and reason are passed as state holders rather than values, so the suspend calls can
 * update them after launch and the card recomposes.
 */
@Composable
private fun RequestCard(request: ServerApi.MediaRequest) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    val reason = remember { mutableStateOf<String?>(null) }
    // The names a failed fulfill did not get to send, for the retry.
    val unsent = remember { mutableStateOf<List<String>?>(null) }
    var picking by remember { mutableStateOf(false) }
    // While giving is set, the upload's status takes the place of the answer buttons until that
    // status is dismissed.
    var giving by remember { mutableStateOf<GiveToAi?>(null) }
    // Both the upload's end and the retry button call fulfill; it sets busy and clears the old
    // failure before launching, so the answer buttons stay disabled while it runs.
    val fulfill = { names: List<String> ->
        busy.value = true
        failed.value = false
        scope.launch { fulfillAiRequest(request, names, unsent, failed, reason, busy) }
    }
    // While picking, the picker replaces the card, and the early return skips drawing the card at
    // all.
    if (picking) {
        PickerScreen(
            onClose = { picking = false },
            limit = request.maxCount,
            giveOnly = true,
            kind = request.kind,
            onGive = { items ->
                picking = false
                val ai = GiveToAi(context)
                giving = ai
                scope.launch {
                    // The upload runs to its end first; ai.names and ai.cancelled are read only
                    // after it returns, and a cancelled upload answers nothing.
                    uploadAiItems(ai, items)
                    // Whatever went up answers the request, even when some items failed.
                    if (!ai.cancelled && ai.names.isNotEmpty()) fulfill(ai.names.toList())
                }
            },
            onAdd = {},
        )
        return
    }
    BottomCard {
        // The title uses the photos wording for kind image, the videos wording for video, and the
        // general one for any other kind, each filled with request.client.
        Text(
            stringResource(
                when (request.kind) {
                    "image" -> R.string.ai_request_title_photos
                    "video" -> R.string.ai_request_title_videos
                    else -> R.string.ai_request_title
                },
                request.client,
            ),
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.title,
            fontWeight = FontWeight.SemiBold,
        )
        if (request.hint.isNotBlank()) Text(request.hint, color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body)
        request.message?.let { Text(it, color = Tokens.Colors.textSecondary, fontSize = Tokens.FontSize.label) }
        // maxCount is also the picker's limit; when it is null, no limit line is shown.
        request.maxCount?.let {
            Text(stringResource(R.string.ai_request_max, it.toString()), color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.label)
        }
        val ai = giving
        if (ai != null) {
            GiveToAiStatus(ai) { giving = null }
        } else {
            PrimaryButton(
                stringResource(R.string.ai_choose_media), { picking = true },
                Modifier.testTag("ai.chooseMedia"), enabled = !busy.value,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
                SheetButton(
                    stringResource(R.string.ai_decline),
                    {
                        busy.value = true
                        failed.value = false
                        scope.launch { declineAiRequest(request, failed, reason, busy) }
                    },
                    Modifier.weight(1f).testTag("ai.decline"), enabled = !busy.value,
                )
                // Later is not disabled by busy, so the request can be put away even while a
                // decline or fulfill is still running.
                SheetButton(
                    stringResource(R.string.ai_later), { AiRequests.putAway(request) },
                    Modifier.weight(1f).testTag("ai.later"),
                )
            }
        }
        // When unsent holds names, the failure came from fulfilling: it gets the upload-failed
        // message plus a retry that resends those same names. Otherwise only the reason is shown.
        if (failed.value) {
            val names = unsent.value
            FailureText(if (names != null) stringResource(R.string.ai_upload_failed) else null, reason.value)
            if (names != null) {
                SheetButton(stringResource(R.string.common_retry), { fulfill(names) }, Modifier.testTag("ai.retry"), enabled = !busy.value)
            }
        }
    }
}
