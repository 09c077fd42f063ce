/*
 * Nullable thumbnail strings at three sizes plus a source, all defaulting to null.
 */
package tv.vhx.api.models

data class Thumbnail(
        var small: String? = null,
        var medium: String? = null,
        var large: String? = null,
        var source: String? = null
)
