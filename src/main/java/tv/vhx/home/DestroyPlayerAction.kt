/*
 * Stateless action that tells the given player service to destroy its player.
 */
package tv.vhx.home

import tv.vhx.video.playback.VHXPlayerService

internal object DestroyPlayerAction : (VHXPlayerService) -> Unit {

    override fun invoke(service: VHXPlayerService) {
        service.destroyPlayer()
    }

}
