package uniffi.mcut_ffi

/**
 * Callback receiving speech progress updates.
 */
public interface SpeechProgress {
    fun `progress`(`done`: kotlin.Double): kotlin.Boolean
    
    /**
     * The empty companion lets callers attach extension functions to SpeechProgress itself.
     */
    companion object
}
