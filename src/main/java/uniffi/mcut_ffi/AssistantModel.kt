/*
 * Holds an assistant model's id, title key and default flag.
 */
package uniffi.mcut_ffi

data class AssistantModel (
    var id: kotlin.String
    , var titleKey: kotlin.String
    , var isDefault: kotlin.Boolean
) {
    companion object
}
