/*
 * Subtitle error callback that drops the Throwable, so the track info keeps its existing
 * subtitles.
 */
package tv.vhx.video

object SubtitlesErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {

    }
}
