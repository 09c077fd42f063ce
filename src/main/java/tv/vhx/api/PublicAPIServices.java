/*
 * Declares Retrofit endpoints for OAuth tokens, login, account and customer lookup, customer
 * creation and push token registration, each returning a Call the caller must execute or enqueue.
 * Several methods take an @Url argument, so the caller passes the endpoint at call time and one
 * method can serve whatever URL the server gave it.
 */
package tv.vhx.api;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import tv.vhx.api.models.Customer;
import tv.vhx.api.models.authentication.AuthenticationResponse;
import tv.vhx.api.models.authentication.OAuthToken;
import tv.vhx.api.models.subscription.CustomerWithOAuth;

public interface PublicAPIServices {

    /**
     * This is the first of three fetchOAuthToken overloads: this one sends a GET with the code in
     * the path, while the two below POST either a Map, turned into a body by the converter, or a
     * prebuilt RequestBody.
     */
    @GET("/oauth/codes/{code}")
    Call<OAuthToken> fetchOAuthToken(@Path("code") String code,
                                     @Query("client_id") String clientId,
                                     @Query("client_secret") String clientSecret);

    @POST("/oauth/token")
    Call<OAuthToken> fetchOAuthToken(@Body Map<String, String> params);

    @Headers({"Accept: application/json","Content-Type: application/json"})
    @POST("/oauth/token")
    Call<OAuthToken> fetchOAuthToken(@Body RequestBody body);

    @Headers({"Accept: application/json","Content-Type: application/json"})
    @POST
    Call<AuthenticationResponse> authenticate(@Url String url, @Body RequestBody body);

    @Headers({"Accept: application/json","Content-Type: application/json"})
    @POST
    Call<OAuthToken> authenticateWithMagicLink(@Url String url, @Body RequestBody body);

    @POST("/oauth/codes/")
    Call<CodeResponse> authenticateByCode(@Body Map<String, String> params);

    @POST
    Call<ResponseBody> sendPushToken(@Url String url, @Body Map<String, String> params);

    /**
     * encoded = true means the caller must URL-encode the email before passing it.
     */
    @GET("/customers/find_by_email")
    Call<BrandedLogin> checkAccountStatus(@Query(value = "email", encoded = true) String urlEncodedEmail);

    @Headers({"Accept: application/json","Content-Type: application/json"})
    @POST
    Call<OAuthToken> checkAuthenticationStatus(@Url String url, @Body RequestBody body);

    @GET("/customers/subscription")
    Call<Customer> checkCustomerStatus(@Query(value = "email", encoded = true) String urlEncodedEmail);

    @Headers({"Accept: application/json","Content-Type: application/json"})
    @POST("/customers")
    Call<CustomerWithOAuth> createCustomer(@Body RequestBody body);

    @Headers({"Accept: application/json","Content-Type: application/json"})
    @POST("/customers/find_by_billing")
    Call<CustomerWithOAuth> findCustomerByBilling(@Body RequestBody body);

    /**
     * As a HEAD request the reply has no body, so only the status code tells the caller the
     * result.
     */
    @HEAD("/customers/{id}")
    Call<Void> checkBranded(@Path("id") String id, @Query("subscription") String subscription);

}
