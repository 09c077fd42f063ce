/*
 * Gson maps the snake_case keys redirect_url and status_url, plus the user object, onto these
 * fields.
 */
package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

import tv.vhx.api.models.User;

public class LoginResponse {

    @SerializedName("redirect_url")
    public String redirectUrl;

    @SerializedName("status_url")
    public String statusUrl;

    @SerializedName("user")
    public User user;
}
