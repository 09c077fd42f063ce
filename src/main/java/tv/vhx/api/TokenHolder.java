/*
 * Gson fills the four public fields from the snake_case token keys; expires_in is read as a long.
 */
package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class TokenHolder {

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("token_type")
    public String tokenType;

    @SerializedName("expires_in")
    public long expiresIn;
}
