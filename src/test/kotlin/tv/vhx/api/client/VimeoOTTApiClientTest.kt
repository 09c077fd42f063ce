/*
 * Runs the app's API clients against TestServer: paging, collections with a cached page, video
 * details, my list, purchases, branded checks, error paths, the fallback product, queued analytics
 * and legacy sign-in callbacks. setUp starts the server and clears the token before each test, so
 * a test that needs an account calls signIn first. Offline cases point the base URL at a port
 * nothing answers on and call RestClient.reset.
 */
package tv.vhx.api.client

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import tv.vhx.VHXApplication
import tv.vhx.api.LegacyApiServices
import tv.vhx.api.RestClient
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.legacy.retrofit.LegacyCallback
import tv.vhx.api.legacy.retrofit.RetrofitError
import tv.vhx.api.models.authentication.AuthenticationResponse
import tv.vhx.api.client.local.VimeoOTTLocalStorage
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.video.Video
import tv.vhx.branded.BrandedManager
import tv.vhx.branded.BrandedProductFallback
import tv.vhx.util.Branded
import tv.vhx.testing.TestServer

/** The data jobs against the stand-in API server, through the app's own clients. */
@RunWith(RobolectricTestRunner::class)
class VimeoOTTApiClientTest {

    /**
     * Because this is a getter, each use asks for the client of the branded product that is
     * current at that moment.
     */
    private val client get() = VimeoOTTApiClient.product(BrandedManager.brandedProduct)

    @Before
    fun setUp() {
        TestServer.setUp()
        VHXApplication.preferences.privateOAuthToken = null
    }

    private fun signIn() {
        // Gets a token through the public password grant and stores it. A failed request gives a
        // null body, which leaves the user signed out.
        VHXApplication.preferences.privateOAuthToken = RestClient.getPublicApiServices()
                .fetchOAuthToken(mapOf("grant_type" to "password", "username" to "ada@example.com", "password" to "secret123"))
                .execute().body()
    }

    @Test
    fun browseRowsPageByPage() {
        val first = client.items(1).blockingGet()
        assertEquals(1, first.page)
        assertTrue(first.total >= first.items.size)
        assertEquals("Featured", first.items.first().name)
        // A page past the end gives an empty item list, not an error.
        assertTrue(client.items(99).blockingGet().items.isEmpty())
    }

    @Test
    fun collectionAndItemsThenCachedPageFirst() {
        val series = client.collection(20).get().blockingGet()
        assertEquals("series", series.type)
        // toList gathers every page the items stream emits. On this first call, the last page
        // holds the series' two items.
        val network = client.collection(series).items().toList().blockingGet()
        assertEquals(listOf(21L, 22L), network.last().items.map { it.id })
        // The second time the stored page comes first (total -1), then the network page.
        val pages = client.collection(series).items().toList().blockingGet()
        assertEquals(listOf(-1, 2), pages.map { it.total })
        assertEquals(pages[0].items.map { it.id }, pages[1].items.map { it.id })
    }

    @Test
    fun videoWithFilesSubtitlesAndPlayState() {
        signIn()
        val videoClient = client.video(1)
        val video = videoClient.get().blockingGet()
        assertEquals("Opening Night", video.name)
        assertEquals(1, video.embedded!!.files.size)
        assertEquals(listOf("en", "es"), videoClient.subtitles().blockingGet().map { it.languageCode })
        // The update is not awaited, so the test polls until the server reports it. timeCode is in
        // milliseconds and timeCodeInSeconds in seconds, so 42000 becomes 42.
        videoClient.updatePlayState(42_000, 60_000)
        TestServer.waitUntil { videoClient.playState().blockingGet().timeCodeInSeconds == 42L }
        assertEquals(42_000L, videoClient.playState().blockingGet().timeCode)
        // Stored: the next-up list reads it back from the database.
        assertEquals(listOf(1L), client.playlist(listOf(1L, 999L)).blockingGet().map { it.id })
    }

    @Test
    fun searchVideosAndCollections() {
        assertEquals(listOf("Harbor Lights", "Harbor Lights: Trailer"), client.searchVideos("harbor").blockingGet().items.map { it.name })
        assertTrue(client.searchCollections("harbor").blockingGet().items.all { it is Collection })
        assertTrue(client.searchVideos("nothing like this").blockingGet().items.isEmpty())
    }

    @Test
    fun myListAddListRemove() {
        signIn()
        val myList = client.myListManager
        val video = client.video(3).get().blockingGet()
        // After an add, a refresh shows the video as the only entry. After the removal, the list
        // is empty, and isOnMyList follows both changes.
        myList.addToWatchlist(video).blockingAwait()
        assertTrue(myList.isOnMyList(video))
        assertEquals(listOf(3L), myList.refreshMyList().blockingGet().items.items.map { it.id })
        myList.removeFromWatchlist(video).blockingAwait()
        assertTrue(myList.refreshMyList().blockingGet().items.items.isEmpty())
        assertTrue(!myList.isOnMyList(video))
    }

    @Test
    fun purchasesList() {
        signIn()
        val purchases = VimeoOTTApiClient.PurchaseApiClient.getPurchases().blockingGet()
        assertEquals(listOf("rental"), purchases.map { it.purchaseType })
        // A purchase's videos are fetched through its videos link, and getPurchaseInfos names the
        // same video as the purchase's item.
        val videos = VimeoOTTApiClient.PurchaseApiClient.videos(purchases[0].id, purchases[0].getVideosUrl()!!, 1).blockingGet()
        assertEquals(listOf(8L), videos.items.map { it.id })
        assertEquals(listOf(8L), VimeoOTTApiClient.PurchaseApiClient.getPurchaseInfos(purchases[0].id).blockingGet().map { it.itemId })
    }

    @Test
    fun brandedCheckAnswersBySubscription() {
        val product = "${TestServer.baseUrl}/products/${Branded.id}"
        // The public check succeeds for the first id and fails for the second. The legacy service
        // also succeeds for the first id.
        assertEquals(listOf(true, false), listOf("100", "101").map { RestClient.getPublicApiServices().checkBranded(it, product).execute().isSuccessful })
        assertTrue(RestClient.create(LegacyApiServices::class.java).checkBranded("100", product).execute().isSuccessful)
    }

    @Test
    fun errorPaths() {
        // 404: the error reaches the caller.
        val notFound = client.video(999).get().test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)
        notFound.assertError { it is HttpException && it.code() == 404 }
        // Not signed in: no purchases.
        VimeoOTTApiClient.PurchaseApiClient.getPurchases().test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)
                .assertError { it is HttpException && it.code() == 401 }
        // Network down: the play state stored earlier is used.
        signIn()
        // Video 2 and its play state are loaded while online so that they are stored. Video 4
        // never was, so once offline it fails with an IOException.
        client.video(2).get().blockingGet()
        client.video(2).playState().blockingGet()
        VHXApplication.preferences.baseUrl = "http://127.0.0.1:9"
        RestClient.reset()
        assertEquals(2L, client.video(2).playState().blockingGet().videoId)
        client.video(4).get().test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS).assertError(java.io.IOException::class.java)
    }

    @Test
    fun brandedProductFallsBackAndIsStored() {
        // With nothing stored, the fallback builds the product for the Branded id and writes it to
        // local storage, which the next assertion reads back.
        val product = BrandedProductFallback.apply(IllegalStateException("none stored"))
        assertEquals(Branded.id, product.id)
        assertEquals(product.name, VimeoOTTLocalStorage.product!!.name)
    }

    @Test
    fun analyticsEventsWaitWhileOfflineThenAreSent() {
        // Reads up to 50 queued events from the database on the io scheduler, so the lambda can be
        // polled from the test thread.
        val waiting = { io.reactivex.Single.fromCallable { VimeoOTTLocalStorage.database.analyticsPlatformEvents().batch(50) }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet() }
        VHXApplication.preferences.baseUrl = "http://127.0.0.1:9"
        RestClient.reset()
        // While offline, the sign-in event stays in the queue. After the URL is restored, sending
        // another event must drain the whole queue.
        AnalyticsClient.sendEvent(AnalyticsClient.Event.SIGN_IN)
        TestServer.waitUntil { waiting().any { it.name == "sign_in" } }
        VHXApplication.preferences.baseUrl = TestServer.baseUrl
        RestClient.reset()
        AnalyticsClient.sendViewEvent(AnalyticsClient.View.SEARCH)
        TestServer.waitUntil { waiting().isEmpty() }
    }

    @Test
    fun signInAnswersReachTheLegacyCallback() {
        var outcome: Any? = null
        // Each attempt resets outcome and waits until either callback sets it, so the assertions
        // that follow see only this attempt's result.
        fun signIn(json: String) {
            outcome = null
            RestClient.authenticate(VHXApplication.context, okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json))
                    .enqueue(object : LegacyCallback<AuthenticationResponse>() {
                        override fun success(result: AuthenticationResponse?, response: okhttp3.Response) { outcome = result!!.result }
                        override fun failure(error: RetrofitError) { outcome = error }
                    })
            TestServer.waitUntil { outcome != null }
        }
        signIn("""{"email":"ada@example.com","password":"secret123"}""")
        assertTrue(outcome is AuthenticationResponse.Result.Authenticated)
        // An email with no password gets a magic-link result, whose status URL starts with the
        // login status path.
        signIn("""{"email":"cy@example.com"}""")
        assertTrue((outcome as AuthenticationResponse.Result.MagicLink).statusUrl.startsWith("/login/status/"))
        signIn("""{"email":"ada@example.com","password":"wrong"}""")
        // A rejected password reaches failure with the HTTP response attached, while an
        // unreachable server reaches failure with no response.
        assertEquals(401, (outcome as RetrofitError).response!!.code())
        VHXApplication.preferences.baseUrl = "http://127.0.0.1:9"
        RestClient.reset()
        signIn("""{"email":"ada@example.com","password":"secret123"}""")
        assertEquals(null, (outcome as RetrofitError).response)
    }
}
