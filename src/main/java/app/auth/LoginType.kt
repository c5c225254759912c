package app.auth

import com.ixtefen.sdk.android.login.model.LoginParams
import app.login.LoginTypeParams
import android.os.Parcel
import android.os.Parcelable

enum class LoginType(val parameter: String) : Parcelable {
    NORMAL("normal"),
    APP_PLATFORM_BIND("app_platform_bind"),
    ACCOUNT_SWAP("account_swap"),
    GUEST_SWAP("guest_swap")
    ;

    override fun describeContents(): Int = 0

    /**
     * Writes the constant name, not parameter, because createFromParcel rebuilds it with valueOf, so
     * renaming a constant breaks that lookup.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginType> = LoginTypeCreator()

        /**
         * Resolves the login type from the given [LoginParams].
         * If the given [LoginParams] is a [LoginTypeParams], returns its [LoginType], returns [NORMAL] otherwise.
         * @param loginParams the [LoginParams].
         * @return the [LoginType] or [NORMAL] if no type could be found.
         */
        fun fromLoginParams(loginParams: LoginParams): LoginType {
            // Any other LoginParams subtype falls back to NORMAL.
            if (loginParams is LoginTypeParams) {
                return loginParams.loginType
            }
            return NORMAL
        }
    }

    class LoginTypeCreator : Parcelable.Creator<LoginType> {
        /**
         * A null string fails the !! check, and a name matching no constant makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel): LoginType = LoginType.valueOf(parcel.readString()!!)
        override fun newArray(size: Int): Array<LoginType?> = arrayOfNulls(size)
    }
}
