package app.mcut.record

import uniffi.mcut_ffi.RecordingSettings
import uniffi.mcut_ffi.recordingSettings

/** The core's recording limits, read once per process. */
val recordSettings: RecordingSettings by lazy { recordingSettings() }

/** The sample rate every recorded stream is captured and kept at. */
val RECORD_RATE: Int get() = recordSettings.sampleRate.toInt()

/** Recorded sound is kept as stereo. */
const val RECORD_CHANNELS = 2

/** One stereo frame of 16-bit samples: 2 channels of 2 bytes. */
const val FRAME_BYTES = 2 * RECORD_CHANNELS
