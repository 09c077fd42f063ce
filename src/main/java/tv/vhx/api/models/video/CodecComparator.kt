/*
 * Orders video qualities by codec so that h264 sorts first, then h265, then any other codec.
 */
package tv.vhx.api.models.video

import com.valrebex.player.vhx.model.VHXVideoQuality

class CodecComparator() : Comparator<VHXVideoQuality> {

    /**
     * Second minus first puts higher scores earlier, e.g. h264 vs h265 gives 1 - 2 = -1.
     */
    override fun compare(first: VHXVideoQuality, second: VHXVideoQuality) = getScore(second) - getScore(first)

    private fun getScore(quality: VHXVideoQuality) = when (quality.codec) {
        "h264" ->  2     // AVC/H.264
        "h265" -> 1      // HEVC/H.265
        else -> 0                                        // Unknown or unsupported
    }
}
