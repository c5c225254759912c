/*
 * Holds a parcelable set of payment details that the builder assembles and that Android's Parcel
 * mechanism copies between components. writeToParcel and PaymentDetailsCreator must write and read
 * the fields in exactly the same order, since a Parcel stores values without names. The builder
 * derives the tag list, the normalized title and two flags from startTime before calling the
 * private constructor.
 */
package app.payment.billing

import android.os.Parcel
import android.os.Parcelable
import app.device.LocaleUtils
import msdk.RegionUtils
import java.util.Locale

class PaymentDetails private constructor(
    override val startTime: Long,
    override val endTime: Long,
    override val locale: Locale,
    val isActive: Boolean,
    override val tags: List<String>,
    override val categories: List<String>,
    override val optionalIds: List<String>,
    override val title: String,
    val isFeatured: Boolean,
    val maxCount: Int?,
    val hasLimit: Boolean,
    val isPrivate: Boolean,
) : Parcelable, PricingSource {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(startTime)
        dest.writeLong(endTime)
        dest.writeSerializable(locale)
        dest.writeInt(if (isActive) 1 else 0)
        dest.writeStringList(tags)
        dest.writeStringList(categories)
        dest.writeStringList(optionalIds)
        dest.writeString(title)
        dest.writeInt(if (isFeatured) 1 else 0)
        // maxCount is written as a presence flag followed by the value: null writes 0, while 5
        // writes 1 then 5; createFromParcel reads the flag first to match.
        if (maxCount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(maxCount)
        }
        dest.writeInt(if (hasLimit) 1 else 0)
        dest.writeInt(if (isPrivate) 1 else 0)
    }

    class PaymentDetailsCreator : Parcelable.Creator<PaymentDetails> {
        override fun createFromParcel(source: Parcel): PaymentDetails {
            return PaymentDetails(
                source.readLong(),
                source.readLong(),
                source.readSerializable() as Locale,
                source.readInt() != 0,
                source.createStringArrayList()!!,
                source.createStringArrayList()!!,
                source.createStringArrayList()!!,
                source.readString()!!,
                source.readInt() != 0,
                if (source.readInt() == 0) null else source.readInt(),
                source.readInt() != 0,
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PaymentDetails?> = arrayOfNulls(size)

    }

    class PaymentDetailsBuilder {
        var startTime = 0L
        var count = 0L
        var startOffset = 0L
        var locale = LocaleUtils.getCurrentLocale()
        var isActive = false
        var categories = emptyList<String>()
        var optionalIds = emptyList<String>()
        var title = ""
        var isPrivate = false
        var maxCount: Int? = null
        var tags = emptyList<String>()

        fun build(): PaymentDetails {
            // When no tags are set and startTime is neither 0 nor -1, the tag list becomes
            // startTime as text: startTime 1700 with empty tags yields ["1700"], while startTime 0
            // keeps the empty list.
            val tags = if (tags.isNotEmpty() || startTime == 0L || startTime == -1L) {
                tags
            } else {
                listOf(startTime.toString())
            }

            // The title goes through RegionUtils' region extension and is uppercased with
            // Locale.ROOT, so its casing does not vary with the device locale; the second-to-last
            // argument is true only for startTime 0 with no tags, and the last one only for
            // startTime -1.
            return PaymentDetails(
                count,
                startOffset,
                locale,
                isActive,
                categories,
                optionalIds,
                tags,
                with(RegionUtils) { title.region() }.uppercase(Locale.ROOT),
                isPrivate,
                maxCount,
                startTime == 0L && tags.isEmpty(),
                startTime == -1L
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentDetails> = PaymentDetailsCreator()
    }
}
