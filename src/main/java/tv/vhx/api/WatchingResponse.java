package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

import java.sql.Date;

@Deprecated
public class WatchingResponse {

    @SerializedName("count")
    public int count;

    @SerializedName("email")
    public String email;

    @SerializedName("created_at")
    public Date createdAt;

    @SerializedName("updated_at")
    public Date updatedAt;

    @SerializedName("total")
    public int total;

    private InnerObject _embedded;

    private class InnerObject {
        @SerializedName("oauth")
        TokenHolder oauth;
    }

    /**
     * Returns null when the response carries no _embedded object.
     */
    public TokenHolder getTokenHolder() {
        if (_embedded != null)
            return _embedded.oauth;

        return null;
    }
}
