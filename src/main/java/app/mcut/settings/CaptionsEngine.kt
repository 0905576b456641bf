package app.mcut.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.mcut.editor.stringForKey

import java.io.File
import java.util.Locale

import uniffi.mcut_ffi.SpeechEngineRecord
import uniffi.mcut_ffi.SpeechModelRecord
import uniffi.mcut_ffi.captionsPlan
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.speechEngines
import uniffi.mcut_ffi.speechModelReady
import uniffi.mcut_ffi.speechModels

/** Where auto-generated captions get their words, and the user's choice for
 *  it. */
object CaptionsEngine {
    /** The default engine id, and the one an engine that isn't listed as
     *  available falls back to. */
    const val SYSTEM = "system"

    // The engine and model lists come from the core; each is read once.
    private val allEngines: List<SpeechEngineRecord> by lazy { speechEngines() }
    /**
     * Only available engines are offered; allEngines stays whole so engineTitle can still name an
     * engine that isn't available.
     */
    val engines: List<SpeechEngineRecord> by lazy { allEngines.filter { it.available } }
    val models: List<SpeechModelRecord> by lazy { speechModels() }

    var engine by mutableStateOf(SYSTEM)
        private set

    /** The chosen model id, or null when none was stored. It only counts for
     *  the engine the model belongs to (see chosenModel). */
    var model by mutableStateOf<String?>(null)
        private set

    /** Whether model downloads may run over mobile data. */
    var cellularModels by mutableStateOf(false)
        private set

    private var prefs: SharedPreferences? = null
    private const val PREFS = "captions"
    private const val ENGINE_KEY = "captionsEngine"
    private const val MODEL_KEY = "captionsModel"

    // Two names, one setting: the old key is migrated into the new one.
    private const val CELLULAR_KEY = "captionsCellularModels"
    private const val OLD_CELLULAR_KEY = "captionsCellularAllowed"

    /** Read the stored choices, falling back to the defaults when nothing was
     *  chosen yet. Idempotent: only the first call reads anything. */
    fun init(context: Context) {
        if (prefs != null) return
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        engine = p.getString(ENGINE_KEY, null) ?: SYSTEM
        model = p.getString(MODEL_KEY, null)
        // One-time migration: a true under the old key carries over to the
        // new one, and the old key is dropped so this runs once.
        if (p.contains(OLD_CELLULAR_KEY)) {
            val was = p.getBoolean(OLD_CELLULAR_KEY, false)
            // The block is Kotlin's apply on the editor; the trailing apply() writes it. A false
            // under the old key is simply dropped.
            p.edit().remove(OLD_CELLULAR_KEY).apply {
                if (was) putBoolean(CELLULAR_KEY, true)
            }.apply()
        }
        cellularModels = p.getBoolean(CELLULAR_KEY, false)
    }

    fun choose(engine: String, model: String?) {
        this.engine = engine
        this.model = model
        // Before init, prefs is null and the choice lives only in memory. A null model removes the
        // stored key, so init reads null back.
        prefs?.edit()?.putString(ENGINE_KEY, engine)?.putString(MODEL_KEY, model)?.apply()
    }

    internal fun storeCellularModels(on: Boolean) {
        cellularModels = on
        prefs?.edit()?.putBoolean(CELLULAR_KEY, on)?.apply()
    }

    /** The models a given engine runs, in catalog order. */
    fun modelsOf(engine: String): List<SpeechModelRecord> =
        models.filter { it.engine == engine }

    /** The model a given engine would use: the stored pick when it's for this
     *  engine, otherwise the engine's first. */
    fun chosenModel(engine: String): SpeechModelRecord? =
        models.firstOrNull { it.id == model && it.engine == engine }
            ?: modelsOf(engine).firstOrNull()

    /** Where a model's files live. */
    fun folder(context: Context, modelId: String): File =
        File(context.filesDir, "models/$modelId")

    /** Whether the model's files are present (see speechModelReady). */
    fun isReady(context: Context, modelId: String): Boolean =
        speechModelReady(modelId, folder(context, modelId).path)

    /**
     * Falls back to the raw id when the engine is unknown or its key has no string.
     */
    fun engineTitle(context: Context, engine: String): String =
        allEngines.firstOrNull { it.id == engine }?.let { stringForKey(context, it.titleKey) }
            ?: engine

    fun engineNote(context: Context, engine: SpeechEngineRecord): String? =
        stringForKey(context, engine.noteKey)

    fun modelTitle(context: Context, model: SpeechModelRecord): String =
        stringForKey(context, model.titleKey) ?: model.id

    /**
     * Decimal megabytes: 250_000_000 bytes is 250.0 before formatting.
     */
    fun megabytes(bytes: ULong): String =
        formatDecimal(bytes.toDouble() / 1_000_000.0, 0u, Locale.getDefault().toLanguageTag())

    /** The engine that will actually run: the chosen one when it's listed as
     *  available, otherwise the system one. */
    val chosenEngine: String
        get() = engine.takeIf { e -> engines.any { it.id == e } } ?: SYSTEM

    /** Decide where the words come from right now. */
    fun plan(context: Context, language: String): CaptionsPlan {
        val engine = this.engine
        // The stored engine, not chosenEngine, goes to captionsPlan, so an engine that isn't
        // available still reaches it.
        val model = if (engine == SYSTEM) null else chosenModel(engine)
        // The system engine, or an engine with no models, passes an empty folder path.
        val folder = model?.let { folder(context, it.id).path }.orEmpty()
        val result = captionsPlan(
            engine,
            model?.id,
            folder,
            language,
            Build.VERSION.SDK_INT >= 33,
        )
        val modelId = result.modelId
        // A download id not in the model list gives no Download plan and falls through to the
        // System branches.
        val download = result.download?.let { id -> models.firstOrNull { it.id == id } }
        // Order matters: a ready model beats a download, which beats a fallback.
        return when {
            modelId != null -> CaptionsPlan.Model(modelId, folder)
            // The system engine is offered only when it isn't unavailable.
            download != null -> CaptionsPlan.Download(download, !result.systemUnavailable)
            result.fallback -> CaptionsPlan.System(engine, result.systemUnavailable)
            else -> CaptionsPlan.System(null, result.systemUnavailable)
        }
    }
}
