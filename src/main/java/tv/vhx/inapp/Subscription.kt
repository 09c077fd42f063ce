/*
 * Describes one subscription product from the billing service and can be passed in a Parcel.
 * fromJson builds it from one details JSON object, stripping bracketed text from the title and
 * converting the free trial period into a day count. The parcel constructor must read fields in
 * the same order that writeToParcel writes them.
 */
package tv.vhx.inapp

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import tv.vhx.util.DateUtils

data class Subscription(
    val id: String,
    val price: String,
    val title: String,
    val description: String,
    val currencyCode: String,
    val trialPeriod: Int,
) : Parcelable {
    /**
     * Fields are read back in the same order writeToParcel writes them: five strings, then the
     * trial length.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(price)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(currencyCode)
        parcel.writeInt(trialPeriod)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find it as this type's Parcelable.Creator; it also holds the
     * JSON factory.
     */
    companion object CREATOR : Parcelable.Creator<Subscription> {
        fun fromJson(json: JSONObject): Subscription {
            return Subscription(
                id = json.getString("productId"),
                price = json.getString("price"),
                title = json.getString("title")
                    .replace(Regex("\\(.*\\)"), ""),
                description = json.getString("description"),
                currencyCode = json.getString("price_currency_code"),
                trialPeriod = DateUtils.getNumberOfDays(json.getString("freeTrialPeriod"))
            )
        }

        override fun createFromParcel(parcel: Parcel): Subscription {
            return Subscription(parcel)
        }

        override fun newArray(size: Int): Array<Subscription?> {
            return arrayOfNulls(size)
        }
    }
}
