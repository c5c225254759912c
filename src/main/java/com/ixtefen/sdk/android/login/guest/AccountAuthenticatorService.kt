/*
 * On each bind, returns the binder of a new AccountAuthenticator built on this service.
 */
package com.ixtefen.sdk.android.login.guest

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AccountAuthenticatorService : Service() {
    override fun onBind(intent: Intent): IBinder {
        return AccountAuthenticator(this).iBinder
    }
}
