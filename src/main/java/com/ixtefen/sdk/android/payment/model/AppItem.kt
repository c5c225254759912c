/*
 * Holds an item's id together with its name, description and icon URL.
 */
package com.ixtefen.sdk.android.payment.model

class AppItem(val id:Long, val details: Info) {

    class Info(val name: String, val description: String, val iconUrl: String)

}
