package auth

import app.callback.SdkCore
import msdk.DomainHost
import msdk.HostConfig

/**
 * The OAUTH hosts (com.ixtefen.sdk.android.login.api.OAuthApiHost in the other version); the OAuth
 * host set through SdkUnity.overrideOAuthHost wins over them.
 */
class AuthHostConfig : HostConfig(
    "testconnect.sdk.example",
    "devconnect.sdk.example",
    DomainHost("connect.sdk.example", "connect.api.example"),
    { SdkCore.configs.secondaryHost }
)
