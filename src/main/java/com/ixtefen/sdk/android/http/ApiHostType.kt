/*
 * Keys for API hosts; each name is passed to ApiEnvironment.valueOf when the type has no
 * registered host.
 */
package com.ixtefen.sdk.android.http

enum class ApiHostType {

    COMMON,
    OAUTH,
    MSHOP,
    GOP_LOGGING,
    PUSH;

}
