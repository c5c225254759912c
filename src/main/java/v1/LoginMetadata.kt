/*
 * Carries a login's identity and token data as a LoginInfo subtype, with value equality and
 * hashing over all four fields.
 */
package v1

class LoginMetadata(
    val openId: String,
    val accessToken: String,
    val loginPlatformType: Int,
    val loginPlatformAppInstalled: Boolean
) : LoginInfo() {

    /**
     * The identity check comes first, then the fields in declaration order; any other type,
     * including other LoginInfo subclasses, is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginMetadata) return false
        if (openId != other.openId) return false
        if (accessToken != other.accessToken) return false
        if (loginPlatformType != other.loginPlatformType) return false
        if (loginPlatformAppInstalled != other.loginPlatformAppInstalled) return false
        return true
    }

    /**
     * Combines the fields with the 31 multiplier in the same order as equals, so equal objects
     * hash alike; the Int is added directly.
     */
    override fun hashCode(): Int {
        var result = openId.hashCode()
        result = 31 * result + accessToken.hashCode()
        result = 31 * result + loginPlatformType
        result = 31 * result + loginPlatformAppInstalled.hashCode()
        return result
    }

    override fun toString(): String {
        return "LoginMetadata(openId=$openId, accessToken=$accessToken, loginPlatformType=$loginPlatformType, loginPlatformAppInstalled=$loginPlatformAppInstalled)"
    }
}
