package app.mcut.ai

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.mcut.account.SecureStore
import app.mcut.editor.stringForKey
import uniffi.mcut_ffi.AssistantModel
import uniffi.mcut_ffi.assistantModels

/** Persisted AI-assistant config: the key in the secure store, the rest in prefs. */
public object AssistantSettings {
    private const val PREFS = "assistant"
    private const val MODEL_KEY = "model"
    private const val ON_DEVICE_KEY = "onDevice"
    private const val CONSENT_KEY = "cloudConsent"
    private const val ENDPOINT_KEY = "endpoint"
    private const val ANTHROPIC = "https://api.anthropic.com"

    private lateinit var prefs: SharedPreferences
    private lateinit var secure: SecureStore

    public val choices: List<AssistantModel> by lazy { assistantModels() }
    public val models: List<String> get() = choices.map { it.id }
    /**
     * Falls back to the first model when none is flagged default; throws if the list is empty.
     */
    public val defaultModel: String get() = (choices.firstOrNull { it.isDefault } ?: choices.first()).id

    public var apiKey: String? by mutableStateOf(null)
        private set

    public var model: String by mutableStateOf("")
        private set

    public var useOnDevice: Boolean by mutableStateOf(false)
        private set

    public var consented: Boolean by mutableStateOf(false)
        private set

    /** Where the cloud model's Messages API is reached; a run may point it at a stand-in. */
    public val endpoint: String get() = prefs.getString(ENDPOINT_KEY, null) ?: ANTHROPIC

    /** Loads the stored values once; later calls do nothing. */
    public fun init(context: Context) {
        // The other members read prefs or secure, so init must run first or lateinit throws.
        if (::prefs.isInitialized) return
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        secure = SecureStore(context)
        apiKey = secure.read("anthropicKey")
        // A stored id no longer in the model list falls back to the default.
        model = prefs.getString(MODEL_KEY, null)?.takeIf { it in models } ?: defaultModel
        useOnDevice = prefs.getBoolean(ON_DEVICE_KEY, false)
        consented = prefs.getBoolean(CONSENT_KEY, false)
    }

    public fun saveApiKey(value: String) {
        // Blank or whitespace-only input writes null, clearing the stored key.
        val trimmed = value.trim().takeIf { it.isNotEmpty() }
        apiKey = trimmed
        secure.write("anthropicKey", trimmed)
    }

    public fun chooseModel(id: String) {
        // The id isn't checked here; init re-checks it on the next load.
        model = id
        prefs.edit().putString(MODEL_KEY, id).apply()
    }

    public fun keepOnDevice(on: Boolean) {
        useOnDevice = on
        prefs.edit().putBoolean(ON_DEVICE_KEY, on).apply()
    }

    /** Records the user's consent to use the cloud model. */
    public fun allowCloud() {
        consented = true
        prefs.edit().putBoolean(CONSENT_KEY, true).apply()
    }

    /** Label for a model id, read from the string resources; falls back to the id. */
    public fun modelTitle(context: Context, id: String): String {
        return choices.firstOrNull { it.id == id }?.let { stringForKey(context, it.titleKey) } ?: id
    }

    /** The assistant backend to use, or null when none is available. */
    public fun getKind(): Kind? {
        val key = apiKey
        return when {
            // Cloud wins whenever a key exists, unless on-device is both preferred and available;
            // with no key, on-device is used if available, else null.
            !key.isNullOrEmpty() && (!useOnDevice || !OnDeviceModel.isAvailable) -> Kind.Cloud(key, model)
            OnDeviceModel.isAvailable -> Kind.OnDevice
            else -> null
        }
    }

    public sealed interface Kind {
        public data class Cloud(val key: String, val model: String) : Kind
        public data object OnDevice : Kind
    }
}
