package tv.vhx.ui.subscription

import tv.vhx.api.client.local.VimeoOttDatabase

/**
 * Runs off the main thread when sign-in switches the app to another API server: the local database
 * holds the old server's content, so it is emptied before the switch.
 */
object SwitchAPIEndpointTask : Runnable {
    override fun run() {
        val database = VimeoOttDatabase.create()
        database.clearAllTables()
        database.close()
    }
}
