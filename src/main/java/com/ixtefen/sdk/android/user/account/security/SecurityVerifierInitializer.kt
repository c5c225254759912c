/*
 * Hooks into startup after MSDKInitializer. Creating the component registers an observer that
 * clears the stored security token when event 2 arrives. Every event, including that one, is
 * allowed to continue on to other observers.
 */
package com.ixtefen.sdk.android.user.account.security

import android.content.Context
import com.ixtefen.sdk.android.MSDKInitializer
import app.device.ObserverHub
import com.ixtefen.sdk.android.user.account.security.AccountSecurityVerifierStorage as SecurityTokenStore
import startup.ComponentInitializer

class SecurityVerifierInitializer : ComponentInitializer<Unit> {
    override fun getDependencies(): List<Class<out ComponentInitializer<*>>> =
        listOf(MSDKInitializer::class.java)

    override fun create(context: Context) {
        setupVerifier(context)
    }

    /**
     * Each listener watches one event value; any other value passes through untouched, and
     * CONTINUE is returned either way.
     */
    internal class CheckpointListener(private val event: Int) : ObserverHub.Observer {
        override fun onEvent(event: Int): ObserverHub.ObserverResult {
            if (event == this.event) {
                SecurityTokenStore.clear()
            }
            return ObserverHub.ObserverResult.CONTINUE
        }
    }

    fun setupVerifier(context: Context) {
        val observer: ObserverHub.Observer = CheckpointListener(2)
        ObserverHub.addObserver(observer)
    }
}
