package app.mcut.account

import app.mcut.ai.AssistantSettings

/** The preference write for [AssistantSettings.keepOnDevice], as a reference. */
fun keepOnDeviceSetting(settings: AssistantSettings): (Boolean) -> Unit = settings::keepOnDevice
