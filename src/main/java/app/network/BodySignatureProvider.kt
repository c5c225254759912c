/*
 * Signs a request by computing HMAC-SHA256 over its body string, keyed with
 * BuildInfo.signingKey().
 */
package app.network

import app.device.BuildInfo
import app.device.CryptoUtil
import app.net.helpers.ResponseUtils
import okhttp3.Request

class BodySignatureProvider : SignatureProvider {

    override fun sign(request: Request): String {
        return CryptoUtil.hmacSha256(
            BuildInfo.signingKey(),
            ResponseUtils.readBodyString(request)
        )
    }
}
