/*
 * Gson reads the id, name and email fields from JSON keys of the same names.
 */
package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class CustomerResponse {

    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;
}
