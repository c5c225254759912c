/*
 * A `LoginParams` subclass that carries an account name and an integer type, and can be sent
 * through a `Parcel`. `writeToParcel` writes the name and then the type, and `CREATOR` reads them
 * back in that same order.
 */
package oauth.redirect

import com.ixtefen.sdk.android.login.model.LoginParams
import android.os.Parcel
import android.os.Parcelable

open class AccountInfo2(val name: String?, private val type: Int) : LoginParams(type) {

    fun getType(): Int {
        return type
    }

    /**
     * The write order must match `createFromParcel`: a string first, then an int.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountInfo2> = object : Parcelable.Creator<AccountInfo2> {
            override fun createFromParcel(source: Parcel): AccountInfo2 {
                // Kotlin evaluates arguments left to right, so the string is read before the int,
                // matching the write order.
                return AccountInfo2(source.readString(), source.readInt())
            }

            override fun newArray(size: Int): Array<AccountInfo2?> {
                return arrayOfNulls(size)
            }
        }
    }
}
