/*
 * A source-only annotation that marks an int as one of its companion's three constant values.
 */
package com.ixtefen.sdk.android.user.review.model

/**
 * SOURCE retention drops the annotation from compiled classes, so no runtime check can read it.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE
)
annotation class InAppReviewMode {
    companion object {
        const val DEFAULT = 0
        const val POPUP_ONLY = 1
        const val DEEP_LINK_ONLY = 2
    }
}
