/*
 * Holds one activity result until the billing service connects.
 */
package tv.vhx.inapp

import android.content.Intent

data class InAppActivityResult(
    val requestCode: Int,
    val resultCode: Int,
    val data: Intent?
)
