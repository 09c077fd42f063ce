/*
 * Holds build tag constants; isQABuild is true only when neither tag equals "release".
 */
package tv.vhx.util

object BuildInfo {

    val RELEASE_BUILD_TAG = "release"
    val UNIVERSAL_BUILD_TAG = "universal"

    fun isQABuild(): Boolean {
        return RELEASE_BUILD_TAG != "release" && UNIVERSAL_BUILD_TAG != "release"
    }
}
