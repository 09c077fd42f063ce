package tv.vhx.api.models.subscription

/**
 * Password rule of the sign-in and sign-up forms.
 */
object Password {

    fun isValidPassword(text: CharSequence?): Boolean = !text.isNullOrBlank()
}
