package app.mcut

import org.json.JSONException
import org.json.JSONObject

/**
 * This device's record of the cloud copy of one project, serialised as JSON.
 */
data class SyncRecord(
    /** The revision this device believes is the cloud's current one. `0` means it
     *  has never seen a copy. */
    val revision: Long = 0,
    /** The modification stamp last synced; [isDirty] compares against it. */
    val synced: Long? = null,
    /** When the last sync finished (epoch ms). */
    val finished: Long? = null,
    /** The failure message of the last sync, if any. */
    val message: String? = null,
    /** The client id the last sync belonged to. */
    val client: String? = null,
    val seen: Boolean = false,
) {
    /** Whether `modified` differs from what was last synced. */
    fun isDirty(modified: Long?): Boolean =
        modified != null && (synced == null || modified != synced)

    /**
     * putOpt omits null fields, so fromJson reads them back as null through isNull, which is also
     * true for absent keys.
     */
    fun toJson(): String =
        JSONObject()
            .put("revision", revision)
            .putOpt("synced", synced)
            .putOpt("finished", finished)
            .putOpt("message", message)
            .putOpt("client", client)
            .put("seen", seen)
            .toString()

    companion object {
        // Malformed JSON makes the JSONObject constructor throw.
        @Throws(JSONException::class)
        fun fromJson(json: String): SyncRecord {
            val j = JSONObject(json)
            // Missing fields fall back to the defaults: revision 0, seen false.
            return SyncRecord(
                revision = j.optLong("revision"),
                synced = if (j.isNull("synced")) null else j.optLong("synced"),
                finished = if (j.isNull("finished")) null else j.optLong("finished"),
                message = if (j.isNull("message")) null else j.optString("message"),
                client = if (j.isNull("client")) null else j.optString("client"),
                seen = j.optBoolean("seen"),
            )
        }
    }
}
