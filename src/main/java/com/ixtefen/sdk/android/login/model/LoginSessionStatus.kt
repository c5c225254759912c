/*
 * States a login session moves through, including two distinct error states.
 */
package com.ixtefen.sdk.android.login.model

/**
 * Login session status.
 */
enum class LoginSessionStatus {
    CREATED,
    OPENING,
    TOKEN_AVAILABLE,
    CLOSED,
    CLOSED_WITH_ERROR,
    INSPECTION_WITH_ERROR
}
