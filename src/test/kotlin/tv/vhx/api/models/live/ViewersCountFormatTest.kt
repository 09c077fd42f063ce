/*
 * With the locale fixed to US so the decimal point is a dot, THOUSANDS formats 1,500 as "1.5K" but
 * 25,000 as "25K" with no decimal.
 */
package tv.vhx.api.models.live

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class ViewersCountFormatTest {

    @Test
    fun keepsOneDecimalBelowTenUnitsOnly() {
        Locale.setDefault(Locale.US)
        assertEquals("1.5K", ViewersCountFormat.THOUSANDS.format(1_500))
        assertEquals("25K", ViewersCountFormat.THOUSANDS.format(25_000))
    }
}
