/*
 * Reads a file URL nested at _links.source.href; getUrl returns null when _links or source is
 * absent.
 */
package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

public class VideoFileUrl {

    @SerializedName("_links")
    private InnerObject _links;

    public class InnerObject {
        @SerializedName("href")
        public String href;

        @SerializedName("source")
        public InnerObject source;
    }

    public String getUrl() {
        if (_links != null && _links.source != null)
            return _links.source.href;

        return null;
    }
}
