package app.mcut.editor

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.record.SoundRecordings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.NewMedia
import uniffi.mcut_ffi.formatTimecode

/**
 * Music for the project, added at the playhead: a track from the bundled [MusicLibrary], or an
 * audio file of the project ([ProjectAudio]) brought in from the device or recorded.
 */
@Composable
fun MusicSheet(model: EditorModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // 0 = Library, 1 = Files, matching the segment labels below.
    var tab by remember { mutableIntStateOf(0) }
    var chosen by remember { mutableStateOf<NewMedia?>(null) }
    var importFailed by remember { mutableStateOf(false) }
    // Bumped after an import so the project's files are listed again.
    var imports by remember { mutableIntStateOf(0) }
    val folder = remember { model.folder }
    val library = remember { MusicLibrary.tracks(context) }
    val files = remember(imports) { ProjectAudio.list(folder) }

    fun use(media: NewMedia) {
        model.edit { it.addMusic(media, model.playhead) }
        model.closeSheet()
    }

    // An imported file is copied into the project and chosen.
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            val audio = withContext(Dispatchers.IO) { ProjectAudio.copy(context, uri, folder) }
            importFailed = audio == null
            if (audio != null) {
                imports++
                chosen = audio.media
            }
        }
    }
    // A sound recording the editor hands over is used as soon as it arrives.
    LaunchedEffect(model.freshRecording) {
        val id = model.freshRecording ?: return@LaunchedEffect
        model.freshRecording = null
        val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
        withContext(Dispatchers.IO) { SoundRecordings.media(context, uri) }?.let(::use)
    }

    Segments(
        listOf(
            stringResource(R.string.music_library) to "music.library",
            stringResource(R.string.music_files) to "music.files",
        ),
        tab,
    ) {
        tab = it
        chosen = null
    }
    // Each row: the title, then the length and, for library tracks, the mood.
    val rows: List<Triple<String, String, NewMedia>> = if (tab == 0) {
        library.map { track ->
            val mood = stringForKey(context, "music.mood.${track.mood}")
            val length = formatTimecode(track.duration, model.locale)
            Triple(track.title, listOfNotNull(length, mood).joinToString(" · "), MusicLibrary.media(track))
        }
    } else {
        files.map { Triple(it.title, formatTimecode(it.length, model.locale), it.media) }
    }
    if (rows.isEmpty()) SheetNote(stringResource(R.string.music_empty))
    Column(
        Modifier.fillMaxWidth().heightIn(max = sheetListHeight(Tokens.Size.listMaxHeight)).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
    ) {
        for ((title, detail, media) in rows) {
            MusicRow(title, detail, chosen == media) { chosen = media }
        }
    }
    if (tab == 1) {
        Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
            SheetButton(stringResource(R.string.music_import), { importer.launch("audio/*") },
                Modifier.weight(1f).testTag("music.import"), icon = McutIcons.plus)
            SheetButton(stringResource(R.string.record_tile), { model.recordSheet = true },
                Modifier.weight(1f).testTag("music.record"), icon = McutIcons.record)
        }
        if (importFailed) SheetNote(stringResource(R.string.music_import_failed))
    }
    SheetButton(
        stringResource(R.string.music_use),
        onClick = { chosen?.let(::use) },
        modifier = Modifier.testTag("music.use"),
        enabled = chosen != null,
        icon = McutIcons.music,
    )
}

/** One track; the chosen one wears the accent border. */
@Composable
private fun MusicRow(title: String, detail: String, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(Tokens.Radius.md)
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.button)
            .clip(shape)
            .background(Tokens.Colors.controlFill)
            .border(Tokens.Stroke.bold, if (selected) Tokens.Colors.accent else Color.Transparent, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Tokens.Spacing.md)
            .testTag("music.track"),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title, Modifier.weight(1f), color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body,
            overflow = TextOverflow.Ellipsis, maxLines = 1,
        )
        Text(detail, color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.label, maxLines = 1)
    }
}
