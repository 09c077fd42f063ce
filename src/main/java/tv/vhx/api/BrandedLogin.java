package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of GET /customers/find_by_email: the account found for an email.
 */
public class BrandedLogin {

    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;
}
