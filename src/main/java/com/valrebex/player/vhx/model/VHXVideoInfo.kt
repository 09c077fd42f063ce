package com.valrebex.player.vhx.model

/**
 * What the player knows of a video of the API: its id and, for a live stream, its live status.
 */
data class VHXVideoInfo(
        var vhxId: Long,
        var liveStatus: LiveStatus? = null
) {
    enum class LiveStatus {
        STARTED, PENDING, ENDED, DISCONNECTED;

        companion object {
            /** The API's status text ("started", ...); null for null or unknown text. */
            fun fromString(value: String?): LiveStatus? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
        }
    }
}
