/*
 * Parses the incoming share response with SystemShareLauncher, passes the result to
 * ShareResultNotifier, and closes itself at once without showing any UI.
 */
package com.ixtefen.sdk.android.share.tiktok

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.share4.SystemShareLauncher
import tiktokresult.ShareResultNotifier

class TikTokEntryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val launcher = SystemShareLauncher(this)
        ShareResultNotifier.dispatch(launcher.parseResponse(intent))
        finish()
    }
}
