package tv.vhx.api.models.collection

/**
 * Constants specifying the different types of Collection which may be returned from the API.
 */
abstract class CollectionTypes {
    /**
     * These are compile-time constants, so they work in when branches and annotation arguments.
     * Matching with == is case-sensitive, so "Movie" does not equal MOVIE.
     */
    companion object {
        /** Specifies a generic collection. */
        const val GENERIC = ""
        /** Specifies a movie collection. */
        const val MOVIE = "movie"
        /** Specifies a series collection. */
        const val SERIES = "series"
        /** Specifies a playlist collection. */
        const val PLAYLIST = "playlist"
        /** Specifies a dynamic collection. */
        const val DYNAMIC = "dynamic"
        /** Specifies a category collection. */
        const val CATEGORY = "category"
    }
}
