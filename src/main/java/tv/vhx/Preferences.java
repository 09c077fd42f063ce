/*
 * Wraps one private SharedPreferences file that holds the API base URL, the signed-in session,
 * settings and per-video text track choices. Strings are stored as they are; objects such as the
 * OAuth token, the user and the customer are stored as JSON text through Gson. Every write goes
 * through apply, so it returns before the disk write ends. Writing null removes the key, so the
 * getter falls back to its default. clearSession removes the keys in SESSION_KEYS in one edit,
 * after copying the email aside.
 */
package tv.vhx;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import tv.vhx.api.models.Customer;
import tv.vhx.api.models.User;
import tv.vhx.api.models.authentication.OAuthToken;
import tv.vhx.util.Branded;
import tv.vhx.util.SwitchAPIEndpointEmailChecker;

/**
 * The app's stored settings and session, kept in SharedPreferences so that they survive a restart.
 * {@link #getBaseUrl()} is the API server the app talks to.
 */
public class Preferences {

    private static final String FILE_NAME = "tv.vhx.preferences";

    private static final String BASE_URL = "baseUrl";
    private static final String PRIVATE_OAUTH_TOKEN = "privateOAuthToken";
    private static final String USER_ID = "userId";
    private static final String USER_DETAILS = "userDetails";
    private static final String USER_EMAIL = "userEmail";
    private static final String USER_NAME = "userName";
    private static final String PREVIOUS_EMAIL = "previousEmail";
    private static final String CUSTOMER = "customer";
    private static final String STATUS_URL = "statusUrl";
    private static final String SUBSCRIPTION_STEP = "subscriptionStep";
    private static final String SUBSCRIPTION_EMAIL = "subscriptionEmail";
    private static final String SUBSCRIPTION_NAME = "subscriptionName";
    private static final String BROWSING_ENABLED = "browsingEnabled";
    private static final String FORCE_DASH = "forceDash";
    private static final String AUTOPLAY = "autoplay";
    private static final String BACKGROUND_AUDIO = "backgroundAudio";
    private static final String CONTINUOUS_PLAYBACK = "continuousPlayback";
    private static final String ADS_ENABLED = "adsEnabled";
    private static final String SHOW_CONTINUE_WATCHING = "showContinueWatching";
    private static final String SYNC_OVER_WIFI_ONLY = "syncOverWifiOnly";
    private static final String DOWNLOAD_RESOLUTION_THRESHOLD = "downloadResolutionThreshold";
    private static final String ACCEPT_CANCELED = "acceptCanceled";
    /**
     * A prefix: setTextTrackId and getTextTrackId add the video id to it, so video 42 is stored
     * under "textTrack.42".
     */
    private static final String TEXT_TRACK = "textTrack.";

    /** The session: what signing out removes. */
    private static final String[] SESSION_KEYS = {PRIVATE_OAUTH_TOKEN, USER_ID, USER_DETAILS, USER_EMAIL, USER_NAME,
            CUSTOMER, STATUS_URL, SUBSCRIPTION_STEP, SUBSCRIPTION_EMAIL, SUBSCRIPTION_NAME, BROWSING_ENABLED};

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private Preferences(Context context) {
        // Uses the application context so the wrapper never holds on to an activity; MODE_PRIVATE
        // keeps the file to this app.
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call; all of them read and write the same named file, so a
     * value written through one is seen through the others.
     */
    public static Preferences with(Context context) {
        return new Preferences(context);
    }

    /**
     * Each write opens its own editor and applies it, so two calls are two separate writes; null
     * removes the key rather than storing a null string.
     */
    private void put(String key, @Nullable String value) {
        if (value == null) preferences.edit().remove(key).apply();
        else preferences.edit().putString(key, value).apply();
    }

    private void putObject(String key, @Nullable Object value) {
        put(key, value == null ? null : gson.toJson(value));
    }

    /**
     * Null when the key is absent; otherwise Gson builds a new instance of type from the stored
     * JSON on each call, so changes to a returned object are not saved until it is put back.
     */
    @Nullable
    private <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    // API server

    /** The API's base URL, without a trailing slash. */
    public String getBaseUrl() {
        // With nothing stored, the production URL is returned.
        return preferences.getString(BASE_URL, SwitchAPIEndpointEmailChecker.PRODUCTION_BASE_URL);
    }

    public void setBaseUrl(String baseUrl) {
        String url = baseUrl;
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        put(BASE_URL, url);
    }

    // Session

    public boolean isLoggedIn() {
        // True exactly while a token is stored; clearSession removes the token, which makes this
        // false.
        return getPrivateOAuthToken() != null;
    }

    @Nullable
    public OAuthToken getPrivateOAuthToken() {
        return getObject(PRIVATE_OAUTH_TOKEN, OAuthToken.class);
    }

    public void setPrivateOAuthToken(@Nullable OAuthToken token) {
        putObject(PRIVATE_OAUTH_TOKEN, token);
    }

    @Nullable
    public String getUserId() {
        return preferences.getString(USER_ID, null);
    }

    public void setUserId(@Nullable String userId) {
        put(USER_ID, userId);
    }

    @Nullable
    public User getUserDetails() {
        return getObject(USER_DETAILS, User.class);
    }

    public void setUserDetails(@Nullable User user) {
        putObject(USER_DETAILS, user);
    }

    public String getUserEmail() {
        return getUserEmail("");
    }

    public String getUserEmail(String defaultValue) {
        return preferences.getString(USER_EMAIL, defaultValue);
    }

    public void setUserEmail(@Nullable String email) {
        put(USER_EMAIL, email);
    }

    public String getUserName() {
        return preferences.getString(USER_NAME, null);
    }

    public void setUserName(@Nullable String name) {
        put(USER_NAME, name);
    }

    /** The email of the user signed in before the last sign-out. */
    @Nullable
    public String getPreviousEmail() {
        return preferences.getString(PREVIOUS_EMAIL, null);
    }

    @Nullable
    public Customer getCustomer() {
        return getObject(CUSTOMER, Customer.class);
    }

    public void setCustomer(@Nullable Customer customer) {
        putObject(CUSTOMER, customer);
    }

    public String getStatusUrl() {
        return preferences.getString(STATUS_URL, "");
    }

    public void setStatusUrl(@Nullable String statusUrl) {
        put(STATUS_URL, statusUrl);
    }

    @Nullable
    public String getSubscriptionStep() {
        return preferences.getString(SUBSCRIPTION_STEP, null);
    }

    public void setSubscriptionStep(@Nullable String step) {
        put(SUBSCRIPTION_STEP, step);
    }

    public String getSubscriptionEmail() {
        return preferences.getString(SUBSCRIPTION_EMAIL, "");
    }

    public void setSubscriptionEmail(@Nullable String email) {
        put(SUBSCRIPTION_EMAIL, email);
    }

    @Nullable
    public String getSubscriptionName() {
        return preferences.getString(SUBSCRIPTION_NAME, null);
    }

    public void setSubscriptionName(@Nullable String name) {
        put(SUBSCRIPTION_NAME, name);
    }

    public boolean isBrowsingEnabled() {
        return preferences.getBoolean(BROWSING_ENABLED, false);
    }

    public void setBrowsingEnabled(boolean enabled) {
        preferences.edit().putBoolean(BROWSING_ENABLED, enabled).apply();
    }

    /** Removes the session; the signed-out user's email is kept as {@link #getPreviousEmail()}. */
    public void clearSession() {
        // One editor carries the copy and every removal, so they are written together in a single
        // apply.
        SharedPreferences.Editor editor = preferences.edit();
        // The email is read before the removals and copied to PREVIOUS_EMAIL, which is not in
        // SESSION_KEYS and so survives; with no stored email, the previous one is left as it was.
        String email = preferences.getString(USER_EMAIL, null);
        if (email != null) editor.putString(PREVIOUS_EMAIL, email);
        for (String key : SESSION_KEYS) editor.remove(key);
        editor.apply();
    }

    // Brand and settings

    public boolean isAVODEnabled() {
        // Read from the brand, not from this file, so nothing stored here changes it.
        return Branded.INSTANCE.isAvod();
    }

    public boolean getForceDash() {
        return preferences.getBoolean(FORCE_DASH, false);
    }

    public void setForceDash(boolean forceDash) {
        preferences.edit().putBoolean(FORCE_DASH, forceDash).apply();
    }

    public boolean getAutoplay() {
        // Autoplay, continuous playback, ads, continue watching and Wi-Fi-only sync default to
        // true when never stored; force DASH, background audio, browsing and accepting cancelled
        // purchases default to false.
        return preferences.getBoolean(AUTOPLAY, true);
    }

    public boolean getBackgroundAudio() {
        return preferences.getBoolean(BACKGROUND_AUDIO, false);
    }

    public boolean getContinuousPlayback() {
        return preferences.getBoolean(CONTINUOUS_PLAYBACK, true);
    }

    public boolean getAdsEnabled() {
        return preferences.getBoolean(ADS_ENABLED, true);
    }

    public boolean getShowContinueWatching() {
        return preferences.getBoolean(SHOW_CONTINUE_WATCHING, true);
    }

    public boolean isToSyncOverWifiOnly() {
        return preferences.getBoolean(SYNC_OVER_WIFI_ONLY, true);
    }

    /** Downloads pick no rendition taller than this many lines. */
    public int getDownloadResolutionThreshold() {
        // Defaults to 720 when never set.
        return preferences.getInt(DOWNLOAD_RESOLUTION_THRESHOLD, 720);
    }

    /** Whether cancelled store subscriptions still count as purchases. */
    public boolean acceptCanceled() {
        return preferences.getBoolean(ACCEPT_CANCELED, false);
    }

    /**
     * The text track chosen for the video when it is one of these (a subtitle's address or the
     * closed-caption track's id); null when "None" was chosen, nothing was, or the track is gone.
     */
    @Nullable
    public String getTextTrackId(long videoId, @Nullable java.util.List<com.valrebex.player.core.Subtitle> subtitles,
                                 @Nullable com.valrebex.player.core.TextTrack closedCaptionTrack) {
        // Read under the per-video key. A stored id is returned only if it still names a present
        // track: the closed-caption track's id is checked first, then each subtitle's VTT and SRT
        // address. Example: a stored SRT address for video 42 whose subtitle list no longer has it
        // gives null, though the stored value stays.
        String id = preferences.getString(TEXT_TRACK + videoId, null);
        if (id == null) return null;
        if (closedCaptionTrack != null && id.equals(closedCaptionTrack.getId())) return id;
        if (subtitles != null) {
            for (com.valrebex.player.core.Subtitle s : subtitles) {
                if (id.equals(s.getVttUrl()) || id.equals(s.getSrtUrl())) return id;
            }
        }
        return null;
    }

    /** Stores the text track chosen for the video; null stores "None". */
    public void setTextTrackId(long videoId, @Nullable String trackId) {
        // Removes the key when trackId is null, so that choice reads back the same as never having
        // chosen.
        put(TEXT_TRACK + videoId, trackId);
    }
}
