/*
 * Declares a Retrofit interface for login, customer, subscription, OAuth, push token, settings,
 * video and comment endpoints; each method returns a Call that does nothing until the caller runs
 * execute or enqueue on it. Every path starts with a slash, so Retrofit resolves it against the
 * host of the base URL and drops any path the base URL has. Request bodies are either prebuilt
 * RequestBody values sent with JSON headers or maps turned into a body by the Retrofit instance's
 * converter.
 */
package tv.vhx.api;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tv.vhx.api.models.Customer;
import tv.vhx.api.models.ItemListPage;
import tv.vhx.api.models.authentication.AuthenticationResponse;
import tv.vhx.api.models.authentication.OAuthToken;
import tv.vhx.api.models.video.Video;
import tv.vhx.api.models.video.comment.Comment;

@Deprecated
public interface LegacyApiServices {

    @POST("/login")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<AuthenticationResponse> authenticate(@Body RequestBody body);

    @POST("/customers")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<CustomerResponse> postPurchase(@Body RequestBody body);

    /**
     * With encoded = true Retrofit inserts the email as given, so the caller must URL-encode it
     * first or characters such as + reach the server unescaped.
     */
    @GET("/customers/subscription")
    Call<Customer> checkSubscriptionStatus(@Query(value = "email", encoded = true) String urlEncodedEmail);

    /**
     * The status URL is placed in the path unencoded, so slashes inside it stay path separators
     * instead of becoming %2F.
     */
    @POST("/{status_url}")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<OAuthToken> checkStatus(@Body RequestBody body, @Path(value = "status_url", encoded = true) String statusUrl);

    @POST("/devices")
    Call<ResponseBody> sendPushToken(@Body Map<String, String> params);

    @POST("/login/send_login_email")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<TokenHolder> getLogin(@Body RequestBody body);

    @GET("/subscription/{id}")
    Call<String> getSubscription(@Path("id") long videoId, @Query("page") int page);

    /**
     * This overloads the POST fetchToken below, and Java picks by argument types: three strings
     * select this GET with the code in the path, and a Map selects the POST.
     */
    @GET("/oauth/codes/{code}")
    Call<TokenHolder> fetchToken(@Path("code") String code, @Query("client_id") String clientId, @Query("client_secret") String clientSecret);

    @POST("/oauth/codes/")
    Call<CodeResponse> fetchCode(@Body Map<String, String> params);

    @POST("/oauth/token")
    Call<TokenHolder> fetchToken(@Body Map<String, String> params);

    @PUT("/settings")
    Call<ResponseBody> updateUserDisplayName(@Body Map<String, String> params);

    /**
     * A HEAD response has no body, so the result is Void and only the status code and headers
     * carry the answer.
     */
    @HEAD("/customers/{id}")
    Call<Void> checkBranded(@Path("id") String id, @Query("subscription") String subscription);

    @POST("/customers/find_by_billing")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<CustomerResponse> restore(@Body RequestBody body);

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// COMMENTS
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @GET("/videos/{id}")
    Call<Video> fetchVideoInfo(@Path("id") long videoId);

    /**
     * The video is named by its href string, not by the numeric id that fetchVideoInfo takes, and
     * page selects which page of results comes back.
     */
    @GET("/comments")
    Call<ItemListPage<Comment>> listCommentsForVideo(@Query("video") String videoHref, @Query("page") int page);

    @GET("/comments/{id}")
    Call<Comment> listRepliesForComment(@Path("id") long commentId, @Query("video") String videoHref, @Query("page") int page);

    @POST("/comments")
    Call<Comment> postComment(@Body Map<String, String> params);

    @DELETE("/comments/{id}")
    Call<Comment> deleteComment(@Path("id") long commentId);
}
