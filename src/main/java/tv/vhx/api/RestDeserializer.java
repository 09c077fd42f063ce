/*
 * Unwraps a JSON object by parsing only the value under one fixed key as the given class. A new
 * Gson parses that inner value, so adapters registered on the outer Gson are not applied to it.
 */
package tv.vhx.api;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

@Deprecated
class RestDeserializer<T> implements JsonDeserializer<T> {
    private final Class<T> mClass;
    private final String mKey;

    public RestDeserializer( Class<T> c, String key ) {
        mClass = c;
        mKey = key;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // getAsJsonObject throws if the reply is not an object; a missing key yields null, and
        // Gson then returns null.
        JsonElement content = json.getAsJsonObject().get(mKey);
        return new Gson().fromJson( content , mClass);
    }
}
