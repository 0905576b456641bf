/*
 * Pairs a list of Float points with a single normalY Float.
 */
package uniffi.mcut_ffi

data class SpeedCurveDrawing(
    var `points`: List<kotlin.Float>, 
    var `normalY`: kotlin.Float
) {
    companion object
}
