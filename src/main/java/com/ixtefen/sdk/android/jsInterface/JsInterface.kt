/*
 * Requires each implementation to supply a name string.
 */
package com.ixtefen.sdk.android.jsInterface

interface JsInterface {
    val name: String
}
