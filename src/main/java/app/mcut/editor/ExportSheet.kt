package app.mcut.editor

import android.Manifest
import android.content.ClipData
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.FileProvider
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.NotificationAsk
import app.mcut.ui.PrimaryButton
import app.mcut.ui.ProgressBar
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.formatTimecode

/**
 * The export sheet body: shows the options, the progress, the result or the failure, depending on the
 * controller's current phase.
 *
 * The notification permission is asked at most once, and only when an export is started — never on
 * mere open. The export starts whatever the answer is.
 */
@Composable
fun ExportSheet(controller: ExportController, onClose: () -> Unit) {
    // Held only for the launcher below, which uses it for the permission result.
    val ctx = LocalContext.current
    // Despite its name, this flag does not track the notification prompt: it is set when the
    // Running cancel button is tapped and cleared by either button of the stop dialog, so it only
    // decides whether the stop-export confirmation is shown.
    val asked = remember { mutableStateOf(false) }
    // The callback starts the export on any result, so tapping start always ends in
    // controller.start(), either here or directly in the else branch of onStart.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        // Granted or not, the export starts — notifications are optional.
        controller.start()
    }
    // Handed to Options as the start button's action. It passes the same key to needed and asked.
    val onStart: () -> Unit = {
        if (NotificationAsk.needed(ctx, "askedNotifications")) {
            // The mark is written before the launch, not in the result callback, so it is recorded
            // even if the permission result never arrives.
            NotificationAsk.asked(ctx, "askedNotifications")
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            controller.start()
        }
    }

    // Each phase maps to exactly one body. Options receives the wrapped onStart rather than
    // controller.start, and Failed receives controller::retry, not onStart, so a retry never goes
    // through the permission check.
    when (val p = controller.phase) {
        ExportController.Phase.Options -> Options(controller, onStart)
        is ExportController.Phase.Running -> {
            // Cancel does not stop the export directly; it only raises the confirmation dialog
            // below.
            Running(p.progress) { asked.value = true }
        }
        is ExportController.Phase.Done -> Done(p.result, onClose)
        is ExportController.Phase.Failed -> Failed(p.reasonKey, controller::retry)
    }

    // Checking isRunning as well hides the dialog once the export leaves the running state, even
    // if the flag is still set.
    if (asked.value && controller.isRunning) {
        // First action confirms: it clears the flag, then cancels the export. Second action
        // dismisses: it only clears the flag and the export continues.
        StopExportDialog(
            { asked.value = false; controller.cancel() },
            { asked.value = false },
        )
    }
}

@Composable
private fun Options(controller: ExportController, onStart: () -> Unit) {
    SheetCaption(stringResource(R.string.export_resolution))
    Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm), verticalAlignment = Alignment.Top) {
        for (res in controller.resolutions) {
            // Unsupported resolutions stay clickable. Their click still calls chooseResolution and
            // they are only drawn at 40% alpha, so the controller decides whether a pick is
            // refused.
            val dimmed = controller.unsupported.contains(res.id)
            // A dimmed chip carries a state description naming the reason.
            val tooltip = if (dimmed) stringResource(R.string.export_not_supported, res.label) else null
            ChipButton(res.label, controller.resolution == res.id, { controller.chooseResolution(res.id) },
                Modifier.weight(1f).graphicsLayer { alpha = if (dimmed) 0.4f else 1f }
                    .then(if (tooltip != null) Modifier.semantics { stateDescription = tooltip } else Modifier)
                    .testTag("export.res.${res.id}"))
        }
    }
    // The refused id is looked up among the offered resolutions for its label. An id not in the
    // list is shown raw rather than dropped.
    controller.refused?.let { refused ->
        val label = controller.resolutions.firstOrNull { it.id == refused }?.label ?: refused
        Text(stringResource(R.string.export_not_supported, label),
            color = Tokens.Colors.danger, fontSize = Tokens.FontSize.label)
    }

    SheetCaption(stringResource(R.string.export_frame_rate))
    Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm), verticalAlignment = Alignment.Top) {
        // Each rate's label and test tag come from its toString(). The rate chip that equals
        // controller.fps is drawn as selected.
        for (rate in controller.frameRates) ChipButton(rate.toString(), controller.fps == rate,
            { controller.chooseFps(rate) }, Modifier.weight(1f).testTag("export.fps.$rate"))
    }

    Text(controller.estimate, modifier = Modifier.testTag("export.estimate"),
        color = Tokens.Colors.textSecondary, fontSize = Tokens.FontSize.label)

    // Shown only while noSpace is non-null. Its value is placed directly into the no-space
    // message.
    controller.noSpace?.let { noSpace ->
        Text(stringResource(R.string.export_no_space, noSpace),
            modifier = Modifier.testTag("export.noSpace"),
            color = Tokens.Colors.danger, fontSize = Tokens.FontSize.label)
    }

    if (controller.mediaMissing) {
        Text(stringResource(R.string.editor_media_missing),
            color = Tokens.Colors.warning, fontSize = Tokens.FontSize.label)
    }

    // Stays live while a pick is refused.
    PrimaryButton(stringResource(R.string.export_start), onStart, Modifier.testTag("export.start"))
}

@Composable
private fun Running(progress: Double, onCancel: () -> Unit) {
    // The default locale is converted to a BCP 47 language tag, which is the form passed to the
    // formatting functions.
    val locale = java.util.Locale.getDefault().toLanguageTag()
    // The progress value is treated as a fraction and scaled to a whole percentage. For example,
    // 0.456 becomes 45.6 and is formatted with zero fraction digits.
    Text(stringResource(R.string.editor_exporting, formatDecimal(progress * 100, 0u, locale)),
        color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body, fontWeight = FontWeight.SemiBold)
    ProgressBar({ progress.toFloat() }, Tokens.Colors.border, Modifier.fillMaxWidth())
    Box(
        Modifier.fillMaxWidth().heightIn(min = Tokens.Size.controlLg).clip(CircleShape)
            .clickable(role = Role.Button, onClick = onCancel).testTag("export.cancel"),
        contentAlignment = Alignment.Center,
    ) { Text(stringResource(R.string.common_cancel), color = Tokens.Colors.accent,
        fontSize = Tokens.FontSize.body, fontWeight = FontWeight.SemiBold) }
}

@Composable
private fun Done(result: Exporter.Result, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val locale = java.util.Locale.getDefault().toLanguageTag()
    Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm), verticalAlignment = Alignment.CenterVertically) {
        // The warning is carried by title + color; only the checkmark depends on the gallery save.
        if (result.savedToGallery) Icon(McutIcons.check, null, Modifier.size(Tokens.Size.iconLg), Tokens.Colors.accent)
        // When the gallery save failed, the title switches to the not-saved warning.
        Text(stringResource(if (result.savedToGallery) R.string.export_done else R.string.editor_not_saved),
            color = if (result.savedToGallery) Tokens.Colors.textPrimary else Tokens.Colors.warning,
            fontSize = Tokens.FontSize.body, fontWeight = FontWeight.SemiBold)
    }
    // Decimal megabytes, not binary: 12_345_678 bytes gives 12.345678, which is shown with one
    // fraction digit as 12.3.
    val megabytes = result.bytes / 1_000_000.0
    Text(stringResource(R.string.export_file_info, formatDecimal(megabytes, 1u, locale),
        formatTimecode(result.length, locale)),
        color = Tokens.Colors.textSecondary, fontSize = Tokens.FontSize.label)

    Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm), verticalAlignment = Alignment.Top) {
        val share = stringResource(R.string.export_share_to)
        // The gallery copy if the save landed, else the exported file through the app's FileProvider.
        val shareUri = result.galleryUri
            ?: result.file.takeIf { it.isFile }?.let {
                // The authority is the package name plus ".files". runCatching turns a failure
                // here, such as a path outside the provider's configured roots, into null. A file
                // that no longer exists is also filtered out by isFile, and either case disables
                // sharing.
                runCatching { FileProvider.getUriForFile(ctx, "${ctx.packageName}.files", it) }.getOrNull()
            }
        PrimaryButton(share, {
            shareUri?.let {
                // The read-grant flag lets the receiving app open the content URI without its own
                // storage permission.
                val intent = Intent(Intent.ACTION_SEND).setType("video/mp4")
                    .putExtra(Intent.EXTRA_STREAM, it).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The URI is also set as clip data, because the grant flag covers URIs in the
                // intent's data and clip data. It does not cover those only in extras, so without
                // this the chooser's target could fail to read the stream.
                intent.clipData = ClipData.newRawUri(null, it)
                // The chooser reuses the share label as its title.
                ctx.startActivity(Intent.createChooser(intent, share))
            }
        }, Modifier.weight(1f).testTag("export.share"), enabled = shareUri != null, icon = McutIcons.share)
        // The done button only calls onClose and leaves the controller in its Done phase.
        Box(
            Modifier.weight(1f).heightIn(min = Tokens.Size.button).clip(CircleShape)
                .background(Tokens.Colors.surface).clickable(role = Role.Button, onClick = onClose)
                .testTag("export.close"), contentAlignment = Alignment.Center,
        ) { Text(stringResource(R.string.common_done), color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.body, fontWeight = FontWeight.SemiBold) }
    }
}

@Composable
private fun Failed(reasonKey: String, onRetry: () -> Unit) {
    // The context is needed only to look up reasonKey in the string catalog; the title and retry
    // label use stringResource.
    val ctx = LocalContext.current
    Text(stringResource(R.string.export_failed_title), color = Tokens.Colors.danger,
        fontSize = Tokens.FontSize.body, fontWeight = FontWeight.SemiBold)
    // `reasonKey` is resolved through the shared string catalog, with a generic message as fallback.
    Text(stringForKey(ctx, reasonKey) ?: stringResource(R.string.error_other),
        color = Tokens.Colors.textSecondary, fontSize = Tokens.FontSize.label)
    // Retry is wired straight to the controller and does not go through the notification ask.
    PrimaryButton(stringResource(R.string.export_retry), onRetry, Modifier.testTag("export.retry"))
}
