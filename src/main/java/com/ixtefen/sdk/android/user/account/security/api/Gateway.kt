/*
 * Holds one module-internal string constant, "whatsapp".
 */
package com.ixtefen.sdk.android.user.account.security.api

internal object Gateway {
    const val WHATSAPP = "whatsapp"
}
