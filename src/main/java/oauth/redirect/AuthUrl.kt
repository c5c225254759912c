/*
 * Builds OAuth authorization URLs from a base URL, a redirect URI and extra query parameters.
 * `buildAuthUrl` appends form-encoded parameters whose grant flags depend on the `LoginType`
 * derived from the given `LoginParams`. `isRedirect` recognizes the redirect by substring match.
 * Parceling writes the two strings and then a count followed by that many key/value pairs, and
 * `CREATOR` reads them back in that same order.
 */
package oauth.redirect

import com.ixtefen.sdk.android.login.model.LoginParams
import android.os.Parcel
import android.os.Parcelable
import app.auth.LoginType
import app.net.helpers.encodeForm
import app.net.helpers.toMutableMapCompat

class AuthUrl(
    private val baseUrl: String, private val redirectUri: String, private val params: Map<String, String>
) : Parcelable {
    /**
     * The encoded parameters are concatenated directly after `baseUrl`; no separator is added
     * here.
     */
    fun buildAuthUrl(loginParams: LoginParams): String {
        return baseUrl + buildAuthParams(loginParams)
    }

    fun isRedirect(url: String): Boolean {
        // Without the emptiness check, an empty `redirectUri` would match every URL, since every
        // string contains "".
        return redirectUri.isNotEmpty() && url.contains(redirectUri)
    }

    private fun buildAuthParams(loginParams: LoginParams): String {
        // This local map shadows the `params` field. Every later assignment in this method goes to
        // it.
        val params = params.toMutableMapCompat()
        val loginType = LoginType.fromLoginParams(loginParams)
        // For `LoginType.NORMAL` this sets only `create_grant=true`. Any other type gets
        // `create_grant=false` and `grant=true`.
        if (loginType == LoginType.NORMAL) {
            params["create_grant"] = true.toString()
        } else {
            params["create_grant"] = false.toString()
            params["grant"] = true.toString()
        }
        // These keys are assigned after the constructor entries were copied in, so they replace
        // any constructor entry with the same name.
        params["login_scenario"] = loginType.parameter
        params["redirect_uri"] = redirectUri
        params["response_type"] = "code"
        return params.encodeForm()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(baseUrl)
        dest.writeString(redirectUri)
        // The count is written ahead of the pairs so that `createFromParcel` knows how many to
        // read.
        dest.writeInt(params.size)
        for ((key, value) in params) {
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuthUrl> = object : Parcelable.Creator<AuthUrl> {
            override fun createFromParcel(source: Parcel): AuthUrl {
                // Non-null assertions hold for parcels written by `writeToParcel`, because it
                // writes only non-null Strings.
                val baseUrl = source.readString()!!
                val redirectUri = source.readString()!!
                var size: Int = source.readInt()
                // `LinkedHashMap` keeps the pairs in the order they were written. With a count of
                // 0 the loop is skipped and the map stays empty.
                val params: MutableMap<String, String> = LinkedHashMap(size)
                while (size > 0) {
                    val key = source.readString()!!
                    val value = source.readString()!!
                    params[key] = value
                    size--
                }
                return AuthUrl(baseUrl, redirectUri, params)
            }

            override fun newArray(size: Int): Array<AuthUrl?> {
                return arrayOfNulls(size)
            }
        }
    }
}
