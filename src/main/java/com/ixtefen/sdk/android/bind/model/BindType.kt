/*
 * Two kinds of binding: a guest binding or a platform binding.
 */
package com.ixtefen.sdk.android.bind.model

enum class BindType {
    GUEST,
    PLATFORM
}
