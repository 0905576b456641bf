/*
 * Exercises the speed, volume, beats, voice and music sheets against the live editor and, through
 * reopen, against the saved project. Several tests replace platform media with Robolectric
 * shadows. These are an extractor track with a pass-through decoder for beat detection, retriever
 * metadata for audio files, a fake media store for recordings, and a tone with pass-through AAC
 * for voiceover takes. Values set by slide or a tile tap are checked on the live engine first,
 * then on the reopened engine where the test saves.
 */
package app.mcut.editor.sheets

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.mcut.R
import app.mcut.editor.EditorModel
import app.mcut.editor.ProjectAudio
import app.mcut.generated.A11yIds
import app.mcut.generated.ToolId
import app.mcut.record.FakeMediaStore
import app.mcut.record.passThroughAac
import app.mcut.record.playTone
import app.mcut.record.recordSettings
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import uniffi.mcut_ffi.NewMedia
import uniffi.mcut_ffi.speedCurveShape

/** The sheets of a clip's time and sound: speed, volume, beats, voice, and music for the project. */
@RunWith(RobolectricTestRunner::class)
class SoundSheetsTest : SheetTest() {
    @Test
    fun speedSheetSetsASteadySpeedAndACurve() {
        val clip = host.open().clips("video").first()
        host.openSheet(ToolId.SetSpeed, clip)
        assertEquals(EditorModel.Sheet.Speed(clip, false), host.model.sheet)
        host.slide("speed", 2f)
        // The slider value is the speed itself: a progress of 2 gives a speed of 2.0.
        assertEquals(2.0, host.model.engine.clipDetail(clip)!!.speed, 1e-9)
        compose.onNodeWithTag("speed.curve").performClick()
        compose.onNodeWithTag("curve.montage").performClick()
        // The curve is compared with the shape the engine builds for montage, so the test doesn't
        // depend on the curve's points.
        assertEquals(speedCurveShape("montage"), host.model.engine.clipSpeedCurve(clip))

        host.reopen().use { stored ->
            assertEquals(2.0, stored.clipDetail(clip)!!.speed, 1e-9)
            // Both the steady 2.0 and the montage curve are stored side by side.
            assertEquals(speedCurveShape("montage"), stored.clipSpeedCurve(clip))
        }
    }

    @Test
    fun volumeSheetSetsTheLevelAndAFadeIn() {
        val clip = host.open().clips("video").first()
        host.openSheet(ToolId.SetVolume, clip)
        host.slide("volume", 0.5f)
        // Both sliders take the raw value: 0.5 on volume is a level of 0.5, and 0.5 on fadeIn is
        // half a second.
        host.slide("fadeIn", 0.5f)
        host.model.engine.clipDetail(clip)!!.run {
            assertEquals(0.5f, volume, 1e-6f)
            assertEquals(0.5, fadeInSeconds, 1e-9)
        }

        host.reopen().use { stored ->
            val detail = stored.clipDetail(clip)!!
            assertEquals(0.5f, detail.volume, 1e-6f)
            assertEquals(0.5, detail.fadeInSeconds, 1e-9)
            // Fade out was never touched, so it stays at zero.
            assertEquals(0.0, detail.fadeOutSeconds, 1e-9)
        }
    }

    @Test
    fun beatsSheetDetectsTheBeatsOfTheSoundAndClearsThem() {
        // prepare writes straight to the stored project, so the music clip exists before the
        // editor opens. It uses the same bundled file whose sound the shadows below provide.
        host.prepare { it.addMusic(NewMedia("audio", "file", "check-a.mp4", 1.0, 0u, 0u, true), 0.0) }
        // The clip's sound as the platform decoder hands it over: a click every half second.
        val file = File(File(host.context.cacheDir, "testmedia"), "check-a.mp4")
        // For that path the extractor reports one raw 8 kHz mono audio track whose samples are the
        // clicks buffer.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), MediaFormat.createAudioFormat("audio/raw", 8000, 1), clicks())
        // The decoder copies each input buffer to its output unchanged, so beat detection sees the
        // clicks as PCM.
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })
        val music = host.open().clips("audio").single()
        host.openSheet(ToolId.SetBeats, music)
        // The smart beat montage control isn't on this sheet for a music clip.
        compose.onNodeWithTag("smart.beatMontage").assertDoesNotExist()

        compose.onNodeWithTag("beats.detect").performClick()
        // Detection finishes on other threads, so the test waits up to ten seconds for beats to
        // appear.
        host.settle { host.model.engine.clipSound(music)!!.beatSeconds.isNotEmpty() }
        // The clicks start at samples 0 and 4000; at 8000 samples a second those are 0.0 s and 0.5
        // s.
        assertEquals(listOf(0.0, 0.5), host.model.engine.clipSound(music)!!.beatSeconds)
        // The sheet shows the count through the beats_count string with 2 filled in.
        compose.onNodeWithText(host.context.getString(R.string.beats_count, "2")).assertExists()
        host.reopen().use { stored -> assertEquals(listOf(0.0, 0.5), stored.clipSound(music)!!.beatSeconds) }

        compose.onNodeWithTag("beats.clear").performClick()
        assertEquals(emptyList<Double>(), host.model.engine.clipSound(music)!!.beatSeconds)
        // With no beats left, the clear button is disabled.
        compose.onNodeWithTag("beats.clear").assertIsNotEnabled()
        host.reopen().use { stored -> assertEquals(emptyList<Double>(), stored.clipSound(music)!!.beatSeconds) }
    }

    @Test
    fun voiceSheetSetsAnEffectAndNoneTakesItOff() {
        val clip = host.open().clips("video").first()
        host.openSheet(ToolId.SetVoiceEffect, clip)
        compose.onNodeWithTag("voice.robot").performClick()
        assertEquals("robot", host.model.engine.clipSound(clip)!!.voiceEffect)

        host.reopen().use { stored -> assertEquals("robot", stored.clipSound(clip)!!.voiceEffect) }
        compose.onNodeWithTag("voice.none").performClick()
        // None sets the voice effect back to null, not to an empty name.
        assertNull(host.model.engine.clipSound(clip)!!.voiceEffect)
    }

    @Test
    fun musicSheetAddsAnAudioFileOfTheProjectAtThePlayhead() {
        host.open()
        // An audio file already in the project's media folder.
        val song = File(ProjectAudio.folder(host.model.folder), "song.m4a").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("m4a", "audio/mp4")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song.path), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes")
        // A duration of 3000 ms becomes the 3.0 s clip checked below.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")

        host.openSheet(ToolId.AddMusic)
        // Use stays disabled until a track is picked.
        compose.onNodeWithTag("music.use").assertIsNotEnabled()
        compose.onNodeWithTag("music.files").performClick()
        compose.onNodeWithTag("music.track").performClick()
        compose.onNodeWithTag("music.use").performClick()
        // Using the track closes the sheet.
        assertNull(host.model.sheet)
        val added = host.clips("audio").single()
        assertEquals(3.0, host.model.engine.clipDetail(added)!!.durationSeconds, 1e-9)

        host.reopen().use { stored ->
            assertEquals(listOf(added), stored.clips().filter { it.kind == "audio" }.map { it.id })
            // The stored location is relative to the project folder: media/song.m4a.
            assertTrue(stored.mediaLocations().any { it.reference == "media/song.m4a" })
        }
    }

    @Test
    fun musicSheetAddsABundledLibraryTrack() {
        host.open()
        host.openSheet(ToolId.AddMusic)
        // The second listed track is a bundled one; its 3.0 s length is checked below.
        compose.onAllNodesWithTag("music.track")[1].performClick()
        compose.onNodeWithTag("music.use").performClick()
        val added = host.clips("audio").single()
        assertEquals(3.0, host.model.engine.clipDetail(added)!!.durationSeconds, 1e-9)
        // The track's sound ships with the app and is unpacked for the engine.
        assertTrue(host.model.media.missing().isEmpty())
    }

    @Test
    fun recordTabAddsASoundRecordingFromTheList() {
        FakeMediaStore.install()
        // The recording goes into the fake store under Music/mcut/ with a 2500 ms duration.
        val recording = host.context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/mcut/")
            put(MediaStore.Audio.Media.DURATION, 2500)
            put(MediaStore.Audio.Media.DATE_ADDED, 1_700_000_000)
        })!!
        // These retriever shadows answer for the recording's content URI, not for a file path.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(host.context, recording), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(host.context, recording), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500")
        host.open()
        host.openSheet(ToolId.AddMusic)
        compose.onNodeWithText(host.context.getString(R.string.record_tab_record)).performClick()
        compose.onNodeWithTag(A11yIds.RECORD_ITEM).performClick()
        // Adding a recording finishes off the UI thread; the sheet closing marks that it is done.
        host.settle { host.model.sheet == null }
        val added = host.clips("audio").single()
        // 2500 ms is 2.5 s.
        assertEquals(2.5, host.model.engine.clipDetail(added)!!.durationSeconds, 1e-9)
        // The recording is referenced by its content URI string.
        assertTrue(host.model.engine.mediaLocations().any { it.reference == recording.toString() })
    }

    @Test
    fun voiceoverTakeLandsAtThePlayheadAsOneEdit() {
        // Recording needs the microphone permission, granted on the test application.
        shadowOf(host.context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        playTone()
        passThroughAac()
        host.open()
        compose.runOnUiThread {
            // The playhead is set to 1.0 s and the timeline is told it changed, so the take should
            // start there.
            host.model.timeline.setPlayhead(1.0)
            host.model.timelineChanged(true)
        }
        host.openSheet(ToolId.AddMusic)
        compose.onNodeWithText(host.context.getString(R.string.record_tab_record)).performClick()
        // Timing starts before the first tap, so taken is an upper bound on the take's length.
        val started = System.nanoTime()
        compose.onNodeWithTag(A11yIds.RECORD_VOICEOVER).performClick()
        // Records 0.8 s past the minimum voiceover length, so the take is long enough to keep.
        Thread.sleep(((recordSettings.minVoiceoverSeconds + 0.8) * 1000).toLong())
        compose.onNodeWithTag(A11yIds.RECORD_VOICEOVER).performClick()
        val taken = (System.nanoTime() - started) / 1e9
        host.settle { host.model.sheet == null }

        val take = host.model.engine.clipDetail(host.clips("audio").single())!!
        assertEquals(1.0, take.startSeconds, 1e-9)
        // The take is longer than the minimum and no longer than the wall time between the two
        // taps.
        assertTrue(take.durationSeconds > recordSettings.minVoiceoverSeconds && take.durationSeconds <= taken)
        // The first take is written as Voiceover 1.m4a in the project's audio folder.
        assertTrue(File(ProjectAudio.folder(host.model.folder), "Voiceover 1.m4a").length() > 0)
        compose.runOnUiThread { host.model.undo() }
        // One undo removes the whole take, which shows it was added as a single edit.
        assertTrue(host.clips("audio").isEmpty())
    }

    /** One second of 8 kHz mono 16-bit silence with a loud 50 ms click every half second. */
    private fun clicks(): ByteArray {
        // 16,000 bytes are 8,000 two-byte samples: one second at 8 kHz.
        val pcm = ByteArray(16_000)
        // Each click is 400 samples, which is 50 ms at 8 kHz. The clicks start at sample 0 and
        // sample 4000 (0.5 s).
        for (start in listOf(0, 4000)) for (i in start until start + 400) {
            // Alternating between plus and minus 20,000 makes a loud square wave; every other
            // sample stays 0.
            val v = if (i % 2 == 0) 20_000 else -20_000
            // Little-endian: the low byte comes first, then the high byte.
            pcm[2 * i] = v.toByte()
            pcm[2 * i + 1] = (v shr 8).toByte()
        }
        return pcm
    }
}
