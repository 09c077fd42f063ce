/*
 * Declares the remote API's HTTP endpoints for Retrofit, each returning an RxJava Single or
 * Completable, so a request is sent only when its result is subscribed. Catalogue reads come back
 * as ItemListPage pages or single models. The /me endpoints cover watching progress, the watchlist
 * and purchases, and views and events are posts whose Completable reports only success or failure.
 */
package tv.vhx.api.client.remote

import com.google.gson.JsonElement
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.playstate.PlayState

/**
 * The catalogue and the signed-in user's lists. Every catalogue call names the product by its URI.
 * List types stay invariant: the list reader takes the element class from the declared type.
 */
interface VimeoOTTService {

    @GET("/browse")
    fun browse(@Query("product") product: String, @Query("page") page: Int): Single<ItemListPage<Collection>>

    @GET("/collections/{id}")
    fun collection(@Path("id") collectionId: Long, @Query("product") product: String): Single<Collection>

    /**
     * The caller supplies the whole URL, which replaces the path relative to the base URL; page is
     * added as a query parameter.
     */
    @GET
    fun items(@Url url: String, @Query("page") page: Int): Single<ItemListPage<Item>>

    @GET("/collections")
    fun searchCollections(@Query("query") query: String, @Query("product") product: String): Single<ItemListPage<Item>>

    @GET("/videos")
    fun searchVideos(@Query("query") query: String, @Query("product") product: String): Single<ItemListPage<Item>>

    @GET("/videos/{id}")
    fun video(@Path("id") videoId: Long, @Query("product") product: String): Single<Video>

    /**
     * Retrofit leaves out a null query parameter, so a null collection sends no collection filter.
     */
    @GET("/me/watching")
    fun watching(@Query("product") product: String, @Query("collection") collection: String?): Single<ItemListPage<Video>>

    @GET("/me/watching/{id}")
    fun playState(@Path("id") videoId: Long): Single<PlayState>

    @POST("/videos/{id}/views")
    fun sendView(@Path("id") videoId: Long): Completable

    @PUT("/me/watching/{id}")
    fun updatePlayState(@Path("id") videoId: Long, @Body body: Map<String, @JvmSuppressWildcards Any>): Single<PlayState>

    @GET
    fun watchlist(@Url url: String): Single<ItemListPage<Item>>

    @PUT("/me/watchlist")
    fun addToWatchlist(@Body params: Map<String, String>): Completable

    /**
     * Either href may be null, and a null one is left out of the query string.
     */
    @DELETE("/me/watchlist")
    fun removeFromWatchlist(@Query("video") videoHref: String?, @Query("collection") collectionHref: String?): Completable

    @GET("/me/purchases")
    fun purchases(@Query("per_page") perPage: Int): Single<ItemListPage<Purchase>>

    @GET("/me/purchases/{id}")
    fun purchase(@Path("id") purchaseId: Long): Single<Purchase>

    @GET
    fun purchaseVideos(@Url url: String, @Query("page") page: Int): Single<ItemListPage<Video>>

    @POST("/events")
    fun sendEvents(@Body events: JsonElement): Completable
}
