/*
 * Returned by TimelineInterface.stats(): an unsigned frame count plus four Double timing figures.
 */
package uniffi.mcut_ffi

/**
 * 타임라인 렌더 통계.
 */
data class TimelineStats (
    var `frames`: kotlin.UInt, 
    var `fps`: kotlin.Double, 
    var `drawMs`: kotlin.Double, 
    var `frameMs`: kotlin.Double, 
    var `worstFrameMs`: kotlin.Double
) {
    
    companion object
}
