/*
 * Shortens a viewer count to millions or thousands with a unit suffix.
 */
package tv.vhx.api.models.live

enum class ViewersCountFormat (val amount: Float, private val unitRepresentation: String) {
    MILLIONS(1_000_000f, "M"),
    THOUSANDS(1_000f, "K");

    fun format(value: Long): String {
        val divided = value / amount

        // Below 10 units one decimal is kept, so 2_500 in THOUSANDS gives 2.5K, while 25_000 gives
        // 25K.
        return if (divided < 10) {
            String.format("%.1f$unitRepresentation", divided)
        } else {
            String.format("%.0f$unitRepresentation", divided)
        }
    }
}
