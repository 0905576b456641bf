package app.mcut.record

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import app.mcut.ProjectStore
import app.mcut.R
import app.mcut.ai.BottomCard
import app.mcut.editor.SheetPanel
import app.mcut.editor.SheetButton
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.NotificationAsk
import app.mcut.ui.PrimaryButton
import java.util.Locale
import kotlin.math.floor
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.Failure
import uniffi.mcut_ffi.formatTimecode

/**
 * The record sheet: the setup while idle, the running pass with its Stop
 * button, and the saving state after Stop.
 */
@Composable
fun RecordSheet(door: RecordDoor, initialMode: RecordMode, onClose: () -> Unit, onStarted: () -> Unit = {}) {
    val context = LocalContext.current
    var mode by remember { mutableStateOf(initialMode) }
    // The microphone starts off every time the sheet opens.
    var mic by remember { mutableStateOf(false) }
    // This is read once when the sheet is composed. remember keeps that answer for the whole life
    // of the sheet.
    val showRights = remember { RecordPrefs.takeRightsNotice(context) }
    var hasMicrophone by remember { mutableStateOf(RecordService.hasMicrophone(context)) }
    // A refusal is only taken as final after the app has asked at least once. Only then is the
    // settings button offered instead of the prompt.
    var micRefusedForGood by remember {
        mutableStateOf(
            !hasMicrophone && RecordPrefs.micAsked(context) &&
                context.refusedForGood(Manifest.permission.RECORD_AUDIO)
        )
    }
    var micTurnedOff by remember { mutableStateOf(false) }

    /** the permission can change in system settings while the app is away,
     *  so it is read again on every return. */
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        hasMicrophone = RecordService.hasMicrophone(context)
        if (hasMicrophone) {
            micRefusedForGood = false
            // Once the permission arrives from settings, the notes that point there go away.
            micTurnedOff = false
        }
    }

    val state = Recording.state
    var sheetSawPass by remember { mutableStateOf(false) }
    DisposableEffect(Unit) {
        // This counts open sheets. RecordSavedPresenter holds back the failure card while any
        // sheet is open, because the sheet shows the failure itself.
        Recording.sheetsOpen += 1
        onDispose { Recording.sheetsOpen -= 1 }
    }
    /** closes the sheet once a pass it saw has finished with a result. */
    LaunchedEffect(state) {
        // A sheet opened while Idle does not close on that first Idle. It closes only after the
        // state has left Idle and come back. If the pass ended with a failure instead of a
        // finished recording, the sheet stays open so SetupContent can show why.
        when {
            state != Recording.State.Idle -> sheetSawPass = true
            sheetSawPass -> {
                sheetSawPass = false
                if (Recording.finished != null) onClose()
            }
        }
    }
    BackHandler(onBack = onClose)

    val consent = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        val data = result.data
        // A cancelled consent, or one with no data, leaves the sheet idle with no failure set.
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            // The microphone is checked again here. The switch may still be on after the
            // permission was refused or withdrawn, and the pass then starts without sound.
            Recording.start(context, result.resultCode, data, mode, mic && RecordService.hasMicrophone(context), door)
            onStarted()
        }
    }

    /** the notification prompt; whatever the answer, the consent prompt follows. */
    val post = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { askConsent(consent, context) }

    /** asked as it is needed. A refusal does not abort a screen recording:
     *  it goes on without the microphone. */
    val microphone = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        hasMicrophone = granted
        if (granted) {
            micRefusedForGood = false
            afterMicrophone(context, post, consent)
        } else {
            micRefusedForGood = context.refusedForGood(Manifest.permission.RECORD_AUDIO)
            // Nothing further is asked in this case. The sheet stays on the setup, where the
            // needs-microphone note and, once refused for good, the settings button appear.
            if (mode == RecordMode.Audio) {
                /** sound-only has nothing to record without a microphone. */
                Unit
            } else {
                // The note only appears if the user had asked for the microphone. Either way the
                // pass goes on with the microphone off.
                if (mic) micTurnedOff = true
                mic = false
                afterMicrophone(context, post, consent)
            }
        }
    }

    fun begin() {
        // The last reason is cleared so it does not stay on screen during a new attempt.
        Recording.failure = null
        micTurnedOff = false
        when {
            // The permission is already held, so no prompt is shown and the switch decides alone.
            RecordService.hasMicrophone(context) -> {
                hasMicrophone = true
                afterMicrophone(context, post, consent)
            }
            /** the prompt can no longer be shown: only the settings can grant it. */
            mode == RecordMode.Audio && micRefusedForGood -> openAppSettings(context)
            else -> {
                /** marked before asking, not in the callback. */
                RecordPrefs.markMicAsked(context)
                microphone.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
    }

    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(Tokens.Colors.glass)
            /** test tags are exposed as resource ids to UI Automator. */
            .semantics { testTagsAsResourceId = true }
            /** a tap on the glass closes the sheet. */
            .pointerInput(Unit) { detectTapGestures { onClose() } },
    ) {
        /**
         * the panel may grow up to the screen height below the status bar,
         * less a margin; BoxWithConstraints keeps that bound current when the
         * screen changes size.
         */
        val belowStatusBar = (maxHeight - LocalDensity.current.run {
            WindowInsets.statusBars.getTop(this).toDp()
        })
        SheetPanel(
            stringResource(R.string.record_title),
            onClose,
            // the panel is kept clear of the display cutout.
            Modifier
                .align(Alignment.BottomCenter)
                .windowInsetsPadding(WindowInsets.displayCutout),
            maxHeight = belowStatusBar - Tokens.Spacing.xl,
        ) {
            when (state) {
                is Recording.State.Running -> RunningContent(
                    seconds = state.seconds,
                    paused = state.paused,
                    saving = false,
                    micOff = micTurnedOff,
                    onStop = { Recording.stop(context) },
                )
                // while the file is written the clock stays and Stop is disabled.
                is Recording.State.Saving -> RunningContent(
                    seconds = state.seconds,
                    paused = false,
                    saving = true,
                    micOff = micTurnedOff,
                    onStop = { },
                )
                // The setup is reachable only while Idle, so mode and mic cannot change during a
                // pass.
                Recording.State.Idle -> SetupContent(
                    mode = mode,
                    mic = mic,
                    showRights = showRights,
                    soundNeedsMic = mode == RecordMode.Audio && !hasMicrophone,
                    micRefusedForGood = micRefusedForGood,
                    micTurnedOff = micTurnedOff,
                    failure = Recording.failure,
                    onMode = { mode = it },
                    onMic = { mic = it },
                    onStart = { begin() },
                )
            }
        }
    }
}

/** the launch is guarded: where no consent screen can be started, the
 *  failure is reported instead of crashing. */
private fun askConsent(launcher: ManagedActivityResultLauncher<Intent, ActivityResult>, context: Context) {
    try {
        launcher.launch(Recording.consentIntent(context))
    } catch (e: Throwable) {
        Log.w("mcut.record", "no screen capture consent here", e)
        // The failure lands in Recording.failure. The setup shows it, or FailedCard does once no
        // sheet is open.
        Recording.failure = failureOf(e)
    }
}

/** the notification prompt, asked once where the platform requires it, or
 *  else the consent prompt. The ask is recorded when it is made, not when it
 *  returns. */
private fun afterMicrophone(
    context: Context,
    post: ManagedActivityResultLauncher<String, Boolean>,
    consent: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that there is nothing to
    // ask, and consent comes next.
    if (
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        NotificationAsk.needed(context, "askedNotificationsForRecording")
    ) {
        NotificationAsk.asked(context, "askedNotificationsForRecording")
        post.launch(Manifest.permission.POST_NOTIFICATIONS)
    } else {
        askConsent(consent, context)
    }
}

@Composable
private fun SetupContent(
    mode: RecordMode,
    mic: Boolean,
    showRights: Boolean,
    soundNeedsMic: Boolean,
    micRefusedForGood: Boolean,
    micTurnedOff: Boolean,
    failure: Failure?,
    onMode: (RecordMode) -> Unit,
    onMic: (Boolean) -> Unit,
    onStart: () -> Unit,
) {
    // With IntrinsicSize.Min and fillMaxHeight on both tiles, the two tiles are as tall as the
    // taller one, whatever their notes' length.
    Row(
        Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
    ) {
        ModeTile(
            McutIcons.music,
            stringResource(R.string.record_audio),
            stringResource(R.string.record_audio_note),
            mode == RecordMode.Audio,
            Modifier.weight(1f).fillMaxHeight().testTag("record.audio"),
        ) { onMode(RecordMode.Audio) }
        ModeTile(
            McutIcons.screen,
            stringResource(R.string.record_screen),
            stringResource(R.string.record_screen_note),
            mode == RecordMode.Screen,
            Modifier.weight(1f).fillMaxHeight().testTag("record.screen"),
        ) { onMode(RecordMode.Screen) }
    }
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.rowMinHeight)
            .clip(RoundedCornerShape(Tokens.Radius.md))
            .background(Tokens.Colors.surface)
            .toggleable(mic, onValueChange = onMic, role = Role.Switch)
            .padding(horizontal = Tokens.Spacing.md)
            .testTag("record.mic"),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(McutIcons.voice, null, Modifier.size(Tokens.Size.iconDock), Tokens.Colors.textPrimary)
        Text(stringResource(R.string.record_mic), Modifier.weight(1f), Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body)
        /** the Switch draws the state, the row takes the tap. */
        Switch(
            mic,
            null,
            colors = SwitchDefaults.colors(
                checkedTrackColor = Tokens.Colors.accent,
                checkedThumbColor = Tokens.Colors.onAccent,
            ),
        )
    }
    if (showRights) {
        Text(
            stringResource(R.string.record_rights),
            color = Tokens.Colors.textSecondary,
            fontSize = Tokens.FontSize.label,
        )
    }
    Text(stringResource(R.string.record_limits), color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.label)
    /** a sound recording cannot start without the microphone. */
    if (soundNeedsMic) {
        Text(
            stringResource(R.string.record_sound_needs_mic),
            Modifier.fillMaxWidth().testTag("record.soundNeedsMic"),
            color = Tokens.Colors.textSecondary,
            fontSize = Tokens.FontSize.label,
        )
        /** offered only once the prompt can no longer be shown. */
        if (micRefusedForGood) OpenSettingsButton()
    }
    if (micTurnedOff) MicOff()
    if (failure != null) RecordFailure(failure)
    // Start stays enabled even when sound needs the microphone. A tap runs begin() again, which
    // asks for the permission or opens the settings.
    PrimaryButton(
        stringResource(R.string.record_start),
        onStart,
        Modifier.testTag("record.start"),
        icon = McutIcons.record,
    )
}

/**
 * the surface while a pass is on: the state, the timecode and the Stop
 * button, which is disabled while the file is being saved.
 */
@Composable
private fun RunningContent(
    seconds: Double,
    paused: Boolean,
    saving: Boolean,
    micOff: Boolean,
    onStop: () -> Unit,
) {
    /** floor, not round: the clock never shows more than has been recorded. */
    val timecode = formatTimecode(floor(seconds), Locale.getDefault().toLanguageTag())
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot is red only while sound or picture is being taken. It is muted while paused or
        // saving.
        Box(
            Modifier
                .size(12.dp)
                .background(
                    if (paused || saving) Tokens.Colors.textMuted else Tokens.Colors.danger,
                    CircleShape,
                ),
        )
        Text(
            stringResource(R.string.record_recording, timecode),
            Modifier.weight(1f),
            Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.title,
            fontWeight = FontWeight.SemiBold,
        )
        // The spinner shows only while the file is written.
        if (saving) {
            CircularProgressIndicator(
                Modifier.size(Tokens.Size.iconDock),
                color = Tokens.Colors.accent,
                strokeWidth = Tokens.Stroke.bold,
            )
        }
    }
    Text(stringResource(R.string.record_limits), color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.label)
    if (micOff) MicOff()
    // Saving passes an empty onStop as well, so a second Stop cannot reach the recorder while the
    // file is written.
    PrimaryButton(
        stringResource(R.string.record_stop),
        onStop,
        Modifier.testTag("record.start"),
        enabled = !saving,
    )
}

@Composable
private fun ModeTile(
    icon: ImageVector,
    title: String,
    note: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(Tokens.Radius.md)
    Column(
        modifier
            .clip(shape)
            .background(Tokens.Colors.surface)
            /** the selected mode is drawn with an accent border. */
            .border(
                Tokens.Stroke.bold,
                if (selected) Tokens.Colors.accent else Color.Transparent,
                shape,
            )
            .clickable(role = Role.RadioButton, onClick = onClick)
            .semantics { this.selected = selected }
            .padding(Tokens.Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
    ) {
        // The icon takes the accent colour along with the border when the tile is selected.
        Icon(icon, null, Modifier.size(Tokens.Size.iconXl), if (selected) Tokens.Colors.accent else Tokens.Colors.textPrimary)
        Text(title, color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body, fontWeight = FontWeight.SemiBold)
        Text(note, color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.caption)
    }
}

/**
 * the note that the microphone is off, with the way to the settings under it.
 */
@Composable
fun MicOff(modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs)) {
        Text(
            stringResource(R.string.record_mic_off),
            color = Tokens.Colors.textSecondary,
            fontSize = Tokens.FontSize.label,
        )
        OpenSettingsButton()
    }
}

@Composable
private fun OpenSettingsButton() {
    val context = LocalContext.current
    SheetButton(
        stringResource(R.string.common_open_settings),
        onClick = { openAppSettings(context) },
        modifier = Modifier.testTag("record.openSettings"),
    )
}

/**
 * Why the last attempt failed: a title and the sentence for the failure.
 */
@Composable
fun RecordFailure(failure: Failure, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The title and its sentence sit half the usual xs gap apart.
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs / 2)) {
        Text(
            stringResource(R.string.record_failed_title),
            color = Tokens.Colors.danger,
            fontSize = Tokens.FontSize.label,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            failureSentence(context, failure),
            color = Tokens.Colors.textSecondary,
            fontSize = Tokens.FontSize.label,
        )
    }
}

/**
 * What is showing when no sheet is: the card for an unclaimed recording, or
 * else the card for a failure.
 */
@Composable
fun RecordSavedPresenter(store: ProjectStore, onOpen: (String) -> Unit) {
    val context = LocalContext.current
    /** one recovery attempt when this first shows. */
    LaunchedEffect(Unit) { RecordingRecovery.retryOnce(context) }
    val done = Recording.unclaimed
    // An unclaimed recording takes the place of the failure card. Both are never shown at once.
    if (done != null) {
        SavedCard(done, store, onOpen)
        return
    }
    /** shown only while no sheet is open and no pass is running. */
    val failure = Recording.failure
    // This shows only with no sheet open, because the sheet shows the failure in its setup. It
    // also waits until no pass is active.
    if (failure != null && Recording.sheetsOpen == 0 && !Recording.isActive) {
        FailedCard(failure)
    }
}

/**
 * The pass ended and no sheet is left to say so. A screen recording can be
 * turned into a new project from here.
 */
@Composable
private fun SavedCard(
    recording: FinishedRecording,
    store: ProjectStore,
    onOpen: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val working = remember { mutableStateOf(false) }
    /** the pending result is cleared once the card shows this recording. */
    LaunchedEffect(recording) { RecordService.clearResult(context) }
    BackHandler { Recording.dismissFinished() }
    BottomCard {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(McutIcons.record, null, Modifier.size(Tokens.Size.iconLg), Tokens.Colors.accent)
            Text(
                stringResource(R.string.record_saved),
                color = Tokens.Colors.textPrimary,
                fontSize = Tokens.FontSize.title,
                fontWeight = FontWeight.SemiBold,
            )
        }
        /** why the pass stopped, when it did not stop by the user's hand. */
        recording.stopReason?.let {
            Text(
                it.text(context),
                Modifier.fillMaxWidth().testTag("record.stopReason"),
                color = Tokens.Colors.textSecondary,
                fontSize = Tokens.FontSize.body,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SheetButton(
                stringResource(R.string.common_done),
                onClick = { Recording.dismissFinished() },
                modifier = Modifier.weight(1f).testTag("sheet.done"),
            )
            // Only screen recordings offer a new project. A sound recording gets the Done button
            // alone.
            if (recording.mode == RecordMode.Screen) PrimaryButton(
                stringResource(R.string.record_new_project),
                enabled = !working.value,
                minHeight = Tokens.Size.controlLg,
                modifier = Modifier.weight(1f),
                onClick = {
                    working.value = true
                    scope.launch {
                        try {
                            // A new project with the recording on it, made on the store's thread.
                            val id = withContext(store.dispatcher) { SoundRecordings.newProject(store, recording.media) }
                            store.changed()
                            onOpen(id)
                            Recording.dismissFinished()
                        } finally {
                            working.value = false
                        }
                    }
                },
            )
        }
    }
}

/**
 * Nothing was captured. Dismissing clears [Recording.failure].
 */
@Composable
private fun FailedCard(failure: Failure) {
    val context = LocalContext.current
    // Clearing the failure removes this card, since the presenter reads Recording.failure as null.
    BackHandler { Recording.failure = null }
    BottomCard {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(McutIcons.record, null, Modifier.size(Tokens.Size.iconLg), Tokens.Colors.danger)
            Text(
                stringResource(R.string.record_failed_title),
                color = Tokens.Colors.textPrimary,
                fontSize = Tokens.FontSize.title,
                fontWeight = FontWeight.SemiBold,
            )
        }
        /** the body is the reason, not the title repeated. */
        Text(
            failureSentence(context, failure),
            color = Tokens.Colors.textSecondary,
            fontSize = Tokens.FontSize.body,
        )
        SheetButton(
            stringResource(R.string.common_done),
            onClick = { Recording.failure = null },
            modifier = Modifier.testTag("sheet.done"),
        )
    }
}
