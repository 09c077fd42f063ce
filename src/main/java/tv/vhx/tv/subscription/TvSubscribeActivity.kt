package tv.vhx.tv.subscription

/**
 * Key under which the logged-in state is passed as an extra.
 */
const val LOGGED_IN_EXTRA = "TvSubscribeActivity.logged"
