/*
 * Builds one shared Retrofit client on first use, under the class lock, and creates the two
 * service interfaces from it in the same step. The accessors therefore only need to call
 * retrofit() before returning a field. Every request passes the token interceptor, then the
 * logging interceptor. Dates are read by trying three patterns in turn and are always written in
 * the second.
 */
package tv.vhx.api;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import tv.vhx.VHXApplication;
import tv.vhx.api.client.remote.interceptors.LoggingInterceptor;
import tv.vhx.api.models.ItemListPage;
import tv.vhx.api.models.authentication.AuthenticationResponse;
import tv.vhx.api.models.authentication.OAuthToken;
import tv.vhx.util.Branded;

/**
 * The HTTP client of the API: Retrofit over OkHttp at Preferences.baseUrl, with the signed-in
 * user's token, JSON through Gson (ISO-8601 dates, snake_case names, paginated lists read by
 * CustomJsonDeserializers). reset() rebuilds it after the base URL changed.
 */
public final class RestClient {

    /**
     * Order matters: the date-only pattern would also accept a full timestamp and drop its time,
     * so it comes last. A timestamp without a fraction fails the first pattern at the missing dot
     * and matches the second.
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd"};

    private static Retrofit retrofit;

    public static PublicAPIServices publicApiServices;

    private static ApiServices apiServices;

    private RestClient() { }

    /** Gson settings shared by every reader of API JSON (no list-page adapter). */
    public static GsonBuilder getBaseGsonBuilder() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, typeOfT, context) -> parseDate(json.getAsString()))
                .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, typeOfT, context) -> new JsonPrimitive(formatDate(date)));
    }

    /**
     * A new formatter is made for each attempt, since SimpleDateFormat keeps state while parsing.
     * UTC applies only where the text has no zone, so a bare day means midnight UTC. If all three
     * patterns fail, JsonParseException goes to Gson.
     */
    static Date parseDate(String text) {
        for (String format : DATE_FORMATS) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return dateFormat.parse(text);
            } catch (ParseException ignored) {
                // next format
            }
        }
        throw new JsonParseException("Not a date: " + text);
    }

    static String formatDate(Date date) {
        // Milliseconds are dropped, and a UTC instant prints with the zone as Z.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMATS[1], Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    /**
     * synchronized so concurrent first callers build a single client; later calls return the
     * cached one.
     */
    public static synchronized Retrofit retrofit() {
        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        // The token is read on each request, so signing in or out takes effect
                        // without rebuilding the client.
                        OAuthToken token = VHXApplication.Companion.getPreferences().getPrivateOAuthToken();
                        // A header the call already set wins; with no token or no access token,
                        // the request goes out unchanged.
                        if (token != null && token.getAccessToken() != null && request.header("Authorization") == null) {
                            request = request.newBuilder().header("Authorization", "Bearer " + token.getAccessToken()).build();
                        }
                        return chain.proceed(request);
                    })
                    .addInterceptor(new LoggingInterceptor())
                    .build();
            // The slash is appended because Retrofit wants a base URL ending in '/'. Paths such as
            // '/me' begin with '/', so they resolve from the host root. Rx calls subscribe on the
            // io scheduler unless told otherwise.
            retrofit = new Retrofit.Builder()
                    .baseUrl(VHXApplication.Companion.getPreferences().getBaseUrl() + "/")
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(getBaseGsonBuilder()
                            .registerTypeHierarchyAdapter(ItemListPage.class, new CustomJsonDeserializers.ItemListPageDeserializer())
                            .create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();
            publicApiServices = retrofit.create(PublicAPIServices.class);
            apiServices = retrofit.create(ApiServices.class);
        }
        return retrofit;
    }

    /**
     * Creates a new proxy on each call from the shared client.
     */
    public static <T> T create(Class<T> service) {
        return retrofit().create(service);
    }

    public static PublicAPIServices getPublicApiServices() {
        retrofit();
        return publicApiServices;
    }

    public static ApiServices apiServices() {
        retrofit();
        return apiServices;
    }

    /** Signs in with the JSON body of a SubscriptionAuthentication (POST /login). */
    public static Call<AuthenticationResponse> authenticate(Context context, RequestBody body) {
        return getPublicApiServices().authenticate("/login", body);
    }

    /** Body of the device-code request of the TV activation. */
    public static Map<String, String> getCodeMap(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", Branded.INSTANCE.getClientId());
        params.put("client_secret", Branded.INSTANCE.getClientSecret());
        return params;
    }

    /** Forgets the client so the next call builds one for the current base URL. */
    public static synchronized void reset() {
        // The client is rebuilt at once, reading the base URL from the preferences as they are
        // now.
        retrofit = null;
        publicApiServices = null;
        apiServices = null;
        retrofit();
    }
}
