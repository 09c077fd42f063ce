package tv.vhx.tablet

import tv.vhx.home.HomeActivity

/**
 * The home screen on tablets. The tablet layouts are picked by the screens themselves from
 * Device.type; the separate activity lets download notifications open the tablet task.
 */
class HomeTabletActivity : HomeActivity()
