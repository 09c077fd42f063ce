package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

/**
 * A device activation code, shown on the TV while the user enters it on the website.
 */
public class CodeResponse {

    @SerializedName("code")
    public String code;
}
