/*
 * Lets the user pick audio and adds it to the project through one helper, use, which edits the
 * model at a time (the playhead unless given) and closes the sheet. On the Library and Files tabs
 * a tap only marks a row as chosen, and the Use button commits it. The Record tab instead commits
 * each take or recording as soon as it is ready. Imports are copied into the project off the main
 * thread and re-list the files. A recording the model hands over in freshRecording is added
 * without any tap.
 */
package app.mcut.editor

import android.Manifest
import android.content.ContentUris
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import app.mcut.R
import app.mcut.generated.A11yIds
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.record.RecordService
import app.mcut.record.RecordingWriter
import app.mcut.record.SoundRecordings
import app.mcut.record.VoiceRecorder
import app.mcut.record.refusedForGood
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.NewMedia
import uniffi.mcut_ffi.formatTimecode
import uniffi.mcut_ffi.voiceoverPlacement

/**
 * Music for the project, added at the playhead: a track from the bundled [MusicLibrary], an
 * audio file of the project ([ProjectAudio]) brought in from the device or recorded, or a sound
 * recording or voiceover from the Record tab ([RecordTab]).
 */
@Composable
fun MusicSheet(model: EditorModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // 0 = Library, 1 = Files, 2 = Record, matching the segment labels below.
    var tab by remember { mutableIntStateOf(0) }
    // The selection on the Library or Files tab, compared with == against each row's media to draw
    // its border; cleared on every tab change.
    var chosen by remember { mutableStateOf<NewMedia?>(null) }
    // Shown only on the Files tab; set back to false by the next successful import.
    var importFailed by remember { mutableStateOf(false) }
    // Bumped after an import so the project's files are listed again.
    var imports by remember { mutableIntStateOf(0) }
    val folder = model.folder
    // Remembered without a key, so the library is read once while this stays composed.
    val library = remember { MusicLibrary.tracks(context) }
    // Read again only when imports changes.
    val files = remember(imports) { ProjectAudio.list(folder) }

    // at defaults to the playhead at the moment use is called.
    fun use(media: NewMedia, at: Double = model.playhead) {
        model.edit { it.addMusic(media, at) }
        model.closeSheet()
    }

    // An imported file is copied into the project and chosen.
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The copy runs on the IO dispatcher; a null result sets importFailed and chooses nothing.
        scope.launch {
            val audio = withContext(Dispatchers.IO) { ProjectAudio.copy(context, uri, folder) }
            importFailed = audio == null
            if (audio != null) {
                // Bumping the key re-lists the project's files so the copy shows as a row;
                // choosing its media then borders that row and enables Use.
                imports++
                chosen = audio.media
            }
        }
    }
    // A sound recording the editor hands over is used as soon as it arrives.
    LaunchedEffect(model.freshRecording) {
        // Runs again each time freshRecording changes; null means nothing is waiting.
        val id = model.freshRecording ?: return@LaunchedEffect
        // The id is a MediaStore audio row, so it is turned into its content URI before reading.
        val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
        val media = withContext(Dispatchers.IO) { SoundRecordings.media(context, uri) }
        // Cleared only once read: the change of key cancels this effect.
        model.freshRecording = null
        // An unreadable recording adds nothing and leaves the sheet open.
        media?.let(::use)
    }

    // The Record segment carries no test tag. Picking a tab also drops the choice, so Use can't
    // add a row from a tab no longer shown.
    Segments(
        listOf(
            stringResource(R.string.music_library) to "music.library",
            stringResource(R.string.music_files) to "music.files",
            stringResource(R.string.record_tab_record) to null,
        ),
        tab,
    ) {
        tab = it
        chosen = null
    }
    // The Record tab returns early because it adds items itself, so the list, import buttons and
    // Use button below are skipped.
    if (tab == 2) {
        RecordTab(model, ::use)
        return
    }
    // Each row: the title, then the length and, for library tracks, the mood.
    val rows: List<Triple<String, String, NewMedia>> = if (tab == 0) {
        // For a track with length L and mood M, the detail reads "L · M"; if stringForKey yields
        // null, listOfNotNull leaves just L.
        library.map { track ->
            val mood = stringForKey(context, "music.mood.${track.mood}")
            val length = formatTimecode(track.duration, model.locale)
            Triple(track.title, listOfNotNull(length, mood).joinToString(" · "), MusicLibrary.media(track))
        }
    } else {
        // Project files show only their length.
        files.map { Triple(it.title, formatTimecode(it.length, model.locale), it.media) }
    }
    // The empty note sits above the list rather than replacing it.
    if (rows.isEmpty()) SheetNote(stringResource(R.string.music_empty))
    // Capped at sheetListHeight and scrollable beyond it.
    Column(
        Modifier.fillMaxWidth().heightIn(max = sheetListHeight(Tokens.Size.listMaxHeight)).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
    ) {
        for ((title, detail, media) in rows) {
            // A tap only selects; Use commits.
            MusicRow(title, detail, chosen == media) { chosen = media }
        }
    }
    if (tab == 1) {
        // Import opens the system picker for any audio type; Record only sets model.recordSheet.
        Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
            SheetButton(stringResource(R.string.music_import), { importer.launch("audio/*") },
                Modifier.weight(1f).testTag("music.import"), icon = McutIcons.plus)
            SheetButton(stringResource(R.string.record_tile), { model.recordSheet = true },
                Modifier.weight(1f).testTag("music.record"), icon = McutIcons.record)
        }
        if (importFailed) SheetNote(stringResource(R.string.music_import_failed))
    }
    // Disabled until a row is chosen; the choice is added at the playhead of the tap.
    SheetButton(
        stringResource(R.string.music_use),
        onClick = { chosen?.let(::use) },
        modifier = Modifier.testTag("music.use"),
        enabled = chosen != null,
        icon = McutIcons.music,
    )
}

/**
 * A voiceover, recorded at the playhead into the project's media folder, and mcut's sound
 * recordings, newest first; reading the older ones needs the audio permission.
 */
@Composable
private fun RecordTab(model: EditorModel, use: (NewMedia, Double) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The running take, null when idle; it picks the button's label and action and keys the timer
    // effect.
    var voice by remember { mutableStateOf<VoiceRecorder?>(null) }
    // The playhead when the take began, handed to voiceoverPlacement on stop.
    var from by remember { mutableDoubleStateOf(0.0) }
    var seconds by remember { mutableDoubleStateOf(0.0) }
    var micOff by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }
    // Both start from what SoundRecordings has stored and change after the read permission is
    // answered.
    var readsOlder by remember { mutableStateOf(SoundRecordings.readsOlder(context)) }
    var refused by remember { mutableStateOf(SoundRecordings.readRefusedForGood(context)) }
    // Listed again when readsOlder changes, so granting access brings in the older recordings.
    val recordings = remember(readsOlder) { SoundRecordings.list(context) }

    // If the recorder's constructor throws, voice stays null and failed shows the error note.
    fun start() {
        from = model.playhead
        seconds = 0.0
        voice = runCatching { VoiceRecorder(context) }.getOrNull()
        failed = voice == null
    }

    // The take is kept in the project and placed where it was started; one too short is dropped.
    fun stop(recorder: VoiceRecorder) {
        // Cleared before finishing, so the timer stops and onDispose no longer cancels this
        // recorder while it is written.
        voice = null
        // Turns the start point into where the take goes (atSeconds) and how much of its beginning
        // finish trims (skipSeconds).
        val placement = voiceoverPlacement(from, null)
        val name = context.getString(R.string.record_voiceover)
        // Takes the first free numbered name in the project's audio folder: with "<name> 1.m4a"
        // and "<name> 2.m4a" present, it writes "<name> 3.m4a".
        val target = generateSequence(1) { it + 1 }.map { File(ProjectAudio.folder(model.folder), "$name $it.m4a") }.first { !it.exists() }
        scope.launch {
            // Any exception from finish becomes null and shows the failed note.
            val length = withContext(Dispatchers.IO) { runCatching { recorder.finish(target, placement.skipSeconds) }.getOrNull() }
            failed = length == null
            if (length != null) use(ProjectAudio(target, length).media, placement.atSeconds)
        }
    }

    // A grant starts recording at once; a denial shows the microphone note.
    val microphone = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        micOff = !granted
        if (granted) start()
    }
    // A denial is stored along with whether it is for good; refused is then read again, so a final
    // denial turns the button into a note.
    val reader = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) SoundRecordings.markReadRefused(context, context.refusedForGood(SoundRecordings.READ_PERMISSION))
        readsOlder = granted
        refused = SoundRecordings.readRefusedForGood(context)
    }
    // The seconds taken so far; a take still running when the tab goes is thrown away.
    LaunchedEffect(voice) {
        // Polls the recorder's seconds every 100 ms; the loop ends when voice changes and this
        // effect is cancelled.
        val running = voice ?: return@LaunchedEffect
        while (true) {
            seconds = running.seconds
            delay(100)
        }
    }
    // voice is read only when the tab leaves the composition, so only a take still running then is
    // cancelled.
    DisposableEffect(Unit) { onDispose { voice?.cancel() } }

    SheetButton(
        stringResource(if (voice == null) R.string.record_voiceover else R.string.record_stop),
        onClick = {
            val running = voice
            when {
                // A running take is stopped. Otherwise recording starts directly when
                // RecordService.hasMicrophone is true, and the permission is asked for first when
                // it isn't.
                running != null -> stop(running)
                RecordService.hasMicrophone(context) -> start()
                else -> microphone.launch(Manifest.permission.RECORD_AUDIO)
            }
        },
        modifier = Modifier.testTag(A11yIds.RECORD_VOICEOVER),
        icon = McutIcons.record,
        trailing = if (voice == null) null else {
            { Text(formatTimecode(seconds, model.locale), color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.label) }
        },
    )
    // A refused microphone outranks a failed take, which outranks the usual hint.
    SheetNote(stringResource(if (micOff) R.string.record_mic_off else if (failed) R.string.record_failed else R.string.record_voiceover_note))
    if (recordings.isEmpty()) SheetNote(stringResource(R.string.music_empty))
    Column(
        Modifier.fillMaxWidth().heightIn(max = sheetListHeight(Tokens.Size.listMaxHeight)).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
    ) {
        // Unlike the other tabs, a tap adds the recording at once at the playhead of that moment,
        // so no row is ever shown as chosen.
        for (recording in recordings) {
            MusicRow(RecordingWriter.name(context, recording.takenMs), formatTimecode(recording.seconds, model.locale), false, A11yIds.RECORD_ITEM) {
                scope.launch {
                    withContext(Dispatchers.IO) { SoundRecordings.media(context, recording.uri) }?.let { use(it, model.playhead) }
                }
            }
        }
    }
    // Once reading is refused for good, only a note shows in place of the button.
    if (!readsOlder) {
        if (refused) SheetNote(stringResource(R.string.record_show_older_note))
        else SheetButton(stringResource(R.string.record_show_older), { reader.launch(SoundRecordings.READ_PERMISSION) },
            Modifier.testTag(A11yIds.RECORD_SHOW_OLDER))
    }
}

/** One track; the chosen one wears the accent border. */
@Composable
private fun MusicRow(title: String, detail: String, selected: Boolean, tag: String = "music.track", onClick: () -> Unit) {
    val shape = RoundedCornerShape(Tokens.Radius.md)
    // The border is always drawn, transparent when not selected, so selecting only changes its
    // color.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.button)
            .clip(shape)
            .background(Tokens.Colors.controlFill)
            .border(Tokens.Stroke.bold, if (selected) Tokens.Colors.accent else Color.Transparent, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Tokens.Spacing.md)
            .testTag(tag),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title takes the width the detail leaves and is cut to one line with an ellipsis.
        Text(
            title, Modifier.weight(1f), color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body,
            overflow = TextOverflow.Ellipsis, maxLines = 1,
        )
        Text(detail, color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.label, maxLines = 1)
    }
}
