/*
 * Closed set of three service values, whose ordinals run zero to two in declaration order.
 */
package uniffi.mcut_ffi

enum class Service {
    MCUT,
    ANTHROPIC,
    OTHER;
    companion object
}
