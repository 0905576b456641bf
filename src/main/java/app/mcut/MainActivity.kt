package app.mcut

import android.content.ComponentCallbacks2
import android.os.Bundle
import android.content.Intent

import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

import app.mcut.account.Account
import app.mcut.account.Sync
import app.mcut.ai.AssistantSettings
import app.mcut.editor.Exporter
import app.mcut.record.Recording
import app.mcut.settings.CaptionsEngine

import kotlin.concurrent.thread

import uniffi.mcut_ffi.coreVersion
import uniffi.mcut_ffi.releaseSpeechModels

/**
 * Initialises the app singletons, then hosts the Compose root.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /** Intent extra naming what a new project starts with. */
        const val EXTRA_NEW_PROJECT_WITH = "mcutNewProjectWith"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Compose draws under the system bars, with dark, transparent bar styles.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
        )
        super.onCreate(savedInstanceState)
        // Read straight off the launch intent.
        Exporter.forceCpu = intent.getBooleanExtra("mcutCPU", false)
        // The account-sync persistence layer.
        Account.init(applicationContext)
        AssistantSettings.init(applicationContext)
        CaptionsEngine.init(applicationContext)
        // The sync engine's persistence backend.
        Sync.init(applicationContext, ProjectStore.get(applicationContext))
        // Start the FFI load now, off the main thread. coreVersion() is just a throwaway call
        // that forces the native library to load here.
        thread(name = "mcut-core-load") { coreVersion() }
        // Take what launched this process only on the first load, not on a recreation.
        if (savedInstanceState == null) AppLaunch.take(intent)
        // Every init call above runs before the first composition starts.
        setContent { McutApp() }
    }

    /**
     * A launch aimed at the running activity lands here and is handed to [AppLaunch].
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The activity's own intent still holds the original launch, so only this parameter
        // carries the new one.
        AppLaunch.take(intent)
    }

    /** Tells [Recording] the app is visible. */
    override fun onStart() {
        super.onStart()
        Recording.appVisible = true
    }

    /** Tells [Recording] the app is no longer visible. */
    override fun onStop() {
        super.onStop()
        Recording.appVisible = false
    }

    /** Release the speech models only under memory pressure. */
    @Suppress("DEPRECATION")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Releases at RUNNING_LOW, RUNNING_CRITICAL, MODERATE and COMPLETE; RUNNING_MODERATE,
        // UI_HIDDEN and BACKGROUND keep the models loaded.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
            || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
            || level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE
        ) {
            releaseSpeechModels()
        }
    }
}
