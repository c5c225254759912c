package weblogin

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.login.model.LoginParams

/**
 * Params of a login on the web login screen; [name] is the screen's title.
 */
class WebLoginParams(platformType: Int, val name: String) : LoginParams(platformType) {

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<WebLoginParams> {
        override fun createFromParcel(parcel: Parcel) = WebLoginParams(parcel.readInt(), parcel.readString().orEmpty())
        override fun newArray(size: Int) = arrayOfNulls<WebLoginParams?>(size)
    }
}
