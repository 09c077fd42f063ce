/*
 * Sorts video files by the height read from their quality name, preferring the tallest height at
 * or under the threshold.
 */
package tv.vhx.api.models.video

class ResolutionComparator(private val threshold: Int) : Comparator<VideoFile> {

    override fun compare(first: VideoFile, second: VideoFile): Int {
        return getScore(second) - getScore(first)
    }

    private fun inferHeight(video: VideoFile): Int? {
        // Keeps only digits, so "1080p" gives 1080 and a name without digits gives null.
        return video.quality?.replace(regex = Regex("[^0-9]"), replacement = "")?.toIntOrNull()
    }

    private fun getScore(video: VideoFile): Int {
        val height = inferHeight(video)

        return when {
            // no height in the quality name, e.g. adaptive streams
            height == null -> -100000
            // With threshold 720, the order is 720, 480, 1080, then files with no height.
            height > threshold -> -height
            else -> height
        }
    }
}
