/*
 * Signs a request with HMAC-SHA256, keyed by BuildInfo.signingKey(), over the string
 * ResponseUtils.toSortedQuery builds from it.
 */
package app.network

import app.device.BuildInfo
import app.device.CryptoUtil
import app.net.helpers.ResponseUtils
import okhttp3.Request

class UrlSignatureProvider : SignatureProvider {

    override fun sign(request: Request): String {
        return CryptoUtil.hmacSha256(
            BuildInfo.signingKey(),
            ResponseUtils.toSortedQuery(request)
        )
    }
}
