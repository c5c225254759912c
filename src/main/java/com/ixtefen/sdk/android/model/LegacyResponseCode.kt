package com.ixtefen.sdk.android.model

import androidx.annotation.IntDef

/**
 * Legacy response codes
 */
@IntDef(
    LegacyResponseCode.DEFAULT,
    LegacyResponseCode.SUCCESS,
    LegacyResponseCode.ERROR_TOKEN,
    LegacyResponseCode.ERROR_PARAMS,
    LegacyResponseCode.ERROR_SCOPE,
    LegacyResponseCode.ERROR_NO_AUTH,
    LegacyResponseCode.ERROR_PLATFORM,
    LegacyResponseCode.UNKNOWN
)
/**
 * Runtime retention, unlike ChannelSource, so the annotation is visible by reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class LegacyResponseCode {
    companion object {
        /**
         * Equals the initial DataResponse code, so it marks a response that set no code.
         */
        const val DEFAULT = -1000
        /**
         * Values are not in numeric order: UNKNOWN is 1 while the specific errors sit in the
         * 1000s.
         */
        const val SUCCESS = 0

        /**
         * Invalid token in params or header
         */
        const val ERROR_TOKEN = 1002

        /**
         * Invalid params in params or header
         */
        const val ERROR_PARAMS = 1001

        /**
         * The permission that the user requires can't be validated
         */
        const val ERROR_SCOPE = 1003

        /**
         * The current user have no permission
         */
        const val ERROR_NO_AUTH = 1004

        /**
         * Generic unknown error
         */
        const val UNKNOWN = 1

        const val ERROR_PLATFORM = 1101
    }
}
