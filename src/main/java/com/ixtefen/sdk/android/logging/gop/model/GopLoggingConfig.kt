package com.ixtefen.sdk.android.logging.gop.model

/**
 * Specify the logging config for the user
 *
 * @param enable whether the logging is enabled
 * @param reason - if the logging is not enabled, the reason can be found in this String,
 *  optional, can be null
 */
internal data class GopLoggingConfig(val enable: Boolean, val reason: String?)
