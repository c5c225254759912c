package com.ixtefen.sdk.android.payment.model

/**
 * Holds an item id with its display name, description and icon.
 */
class AppItem(val id:Long, val info: Info) {

    class Info(val name: String, val desc: String, val icon: String)

}
