package uniffi.mcut_ffi

/**
 * Why a job (export, recording, upload) failed, as the app reports it to the core.
 */
sealed class Failure {
    
    object Offline : Failure()
    
    object Timeout : Failure()
    
    data class Http(
        val `status`: kotlin.UShort, 
        val `service`: Service) : Failure() {
        companion object
    }
    
    object NoSpace : Failure()
    
    object Encoder : Failure()
    
    object MediaMissing : Failure()
    
    object Gallery : Failure()
    
    object Permission : Failure()
    
    object Cancelled : Failure()
    
    object Other : Failure()
    
    companion object
}
