package tv.vhx.api;

import io.reactivex.Single;
import retrofit2.http.GET;
import tv.vhx.api.models.User;

/**
 * Calls made for the signed-in user (the token goes in the Authorization header).
 */
public interface ApiServices {

    @GET("/me")
    Single<User> fetchUserDetails();
}
