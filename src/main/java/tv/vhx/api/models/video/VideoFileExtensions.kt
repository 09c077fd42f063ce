package tv.vhx.api.models.video

/**
 * Same value ResolutionComparator gives a file with no height in its quality name.
 */
private const val SCORE_FOR_ADAPTIVE_RESOLUTION = -100000
