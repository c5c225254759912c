package app.login

import app.auth.LoginType

/** Login params that carry their own [LoginType] (read by LoginType.fromLoginParams). */
interface LoginTypeParams {
    val loginType: LoginType
}
