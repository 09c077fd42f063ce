package com.valrebex.player.vhx.model

/**
 * One playable rendition of a video: its stream address, quality name and codec.
 */
data class VHXVideoQuality(
        var url: String? = null,
        var quality: String? = null,
        var codec: String? = null
)
