/*
 * Collects the URI of every item in a ClipData into a list, in item order.
 */
package webview.chooser

import android.content.ClipData
import android.net.Uri

private fun ClipData.collectUris(): List<Uri> = List(itemCount) { i -> getItemAt(i).uri }

fun getUris(data: ClipData): List<Uri> {
    return data.collectUris()
}
