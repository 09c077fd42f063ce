package com.valrebex.player.live

/**
 * A live stream could not be played: its status could not be fetched, or it was lost.
 */
class VHXLiveStreamPlaybackFailedException(message: String, cause: Throwable? = null) : Exception(message, cause)
