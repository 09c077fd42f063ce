/*
 * Shared test support. In a Robolectric test call `TestServer.setUp()` from `@Before`: it starts the
 * stand-in API server (stubs/api-server) once per test JVM on 127.0.0.1, seeds its state afresh (so
 * tests don't see each other's sign-ins, watchlists or play states) and points
 * `VHXApplication.preferences.baseUrl` at it (rebuilding RestClient).
 * `TestServer.admin("/admin/magic_links/confirm?email=cy@example.com")` makes an admin call (stand-ins for a person clicking an email link or entering a TV code on the
 * web; see README "stubs/"). Rx and OkHttp work runs on background threads, so after an action use
 * `waitUntil { condition }`: it idles the main looper (its clock moving with the wait) until the condition holds, or fails after the
 * timeout. Seeded accounts: ada@example.com / secret123 (active subscription, one rental),
 * brook@example.com / secret123 (lapsed), cy@example.com (magic link only).
 */
package tv.vhx.testing

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stubs.apiserver.ApiServer
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

object TestServer {

    val server: ApiServer by lazy { ApiServer.start(0) }

    val baseUrl: String get() = server.baseUrl

    fun setUp(): ApiServer {
        server.reset()
        VHXApplication.preferences.baseUrl = baseUrl
        RestClient.reset()
        return server
    }

    /** POSTs an admin call (path with query) to the server; returns the HTTP status. */
    fun admin(pathAndQuery: String): Int {
        val connection = URL(baseUrl + pathAndQuery).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        return try { connection.responseCode } finally { connection.disconnect() }
    }

    fun waitUntil(timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The main looper's clock moves with the wait, so layout frames and short delays run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("condition not met within $timeoutMs ms")
            Thread.sleep(10)
        }
    }
}
