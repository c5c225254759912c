/*
 * Connects CustomTwitterAuthClient to the AndroidX activity-result API. The constructor registers
 * a StartActivityForResult launcher with this object as its callback and gives that launcher to
 * the client. login starts authorization on the activity. Results from the launched screen arrive
 * in onActivityResult and are passed back to the client, which reports to the callback given to
 * login.
 */
package com.ixtefen.sdk.android.login.twitter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.log.Logger
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.CustomTwitterAuthClient

@SuppressLint("StaticFieldLeak")
internal class TwitterAuthManager(private val activity: Activity, activityResultCaller: ActivityResultCaller) : ActivityResultCallback<ActivityResult> {

    /**
     * Registering in a property initializer means this runs when the object is built; AndroidX
     * requires registration before the caller reaches STARTED.
     */
    private val ssoAuthLauncher: ActivityResultLauncher<Intent> = activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this)

    private val authClient: CustomTwitterAuthClient = CustomTwitterAuthClient(ssoAuthLauncher)

    fun login(callback: Callback<TwitterSession>) {
        Logger.d("Start twitter login")
        authClient.authorize(activity, callback)
    }

    val activeSession: TwitterSession?
        get() = TwitterCore.getInstance().sessionManager.activeSession

    override fun onActivityResult(result: ActivityResult) {
        authClient.onActivityResult(result)
    }

    fun onRestoreSavedInstanceState() {
        authClient.onRestoreSavedInstanceState(activity)
    }
}
