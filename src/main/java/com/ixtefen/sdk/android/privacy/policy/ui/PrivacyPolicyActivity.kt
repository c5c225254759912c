/*
 * Gates app launch on privacy consent. If consent is already given, it forwards straight to the
 * launcher activity. Otherwise it shows the consent dialog and waits for the callback, then
 * continues on agreement or exits the process on rejection.
 */
package com.ixtefen.sdk.android.privacy.policy.ui

import privacy.PrivacyPolicy as SdkConfig
import app.device.BuildInfo
import privacy.PrivacyPolicyDialog
import app.result.SystemBarsController
import app.net.helpers.tryStartActivity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlin.system.exitProcess

class PrivacyPolicyActivity : AppCompatActivity(), SdkConfig.PrivacyPolicyCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning early skips the system bar setup, callback registration and the dialog.
        if (SdkConfig.isAgreed()) {
            startNextActivity()
            return
        }
        SystemBarsController(this).apply()
        SdkConfig.registerCallback(this)
        PrivacyPolicyDialog(this).show()
    }

    /**
     * Resolves the launcher class by name; if that class is absent, nothing is started.
     */
    private fun startNextActivity() {
        try {
            // If the class exist, start the activity
            val clazz = Class.forName(BuildInfo.launcherClass())
            tryStartActivity(Intent(this, clazz))
        } catch (e: ClassNotFoundException) {
            // ignore
        }
        // Finishing happens whether or not a launch occurred, so this gate leaves the back stack.
        finish()
    }

    override fun onAgreed() {
        // try to start next activity
        startNextActivity()
    }

    /**
     * Unregistering before super stops SdkConfig from keeping and calling this destroyed activity.
     */
    override fun onDestroy() {
        SdkConfig.unregisterCallback(this)
        super.onDestroy()
    }

    override fun onRejected() {
        // Rejection ends the whole process with status 0 instead of only closing this screen.
        exitProcess(0)
    }
}
