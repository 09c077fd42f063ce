/*
 * One paid and one free video are checked with isLocked while the token and customer in
 * VHXApplication.preferences are changed step by step. The steps build on each other, so changing
 * their order changes what each check expects.
 */
package tv.vhx.api.models.item

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.vhx.VHXApplication
import tv.vhx.api.models.Customer
import tv.vhx.api.models.CustomerEmbedded
import tv.vhx.api.models.Product
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.video.Video
import tv.vhx.util.Branded

/** The lock shown on videos: free ones never, others until the user holds this channel's subscription. */
@RunWith(RobolectricTestRunner::class)
class ItemLockTest {

    @Test
    fun lockFollowsSignInAndSubscription() {
        val paid = Video(id = 1)
        val free = Video(id = 2, isFree = true)
        val preferences = VHXApplication.preferences
        // With no token, the paid video is locked and the free one is not.
        preferences.privateOAuthToken = null
        assertEquals(listOf(true, false), listOf(paid.isLocked, free.isLocked))
        preferences.privateOAuthToken = OAuthToken(accessToken = "t")
        // Signed in with no customer stored, the paid video shows no lock.
        assertEquals(false, paid.isLocked)
        preferences.customer = Customer(embedded = CustomerEmbedded(listOf()))
        // A stored customer with no products locks the paid video again.
        assertEquals(true, paid.isLocked)
        // A product whose id is Branded.id counts as this channel's subscription and unlocks it.
        preferences.customer = Customer(embedded = CustomerEmbedded(listOf(Product(id = Branded.id))))
        assertEquals(false, paid.isLocked)
    }
}
