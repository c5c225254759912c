/*
 * Runs as a startup initializer after MSDKInitializer and is also exposed as a consent module, and
 * on creation changes a privacy policy status of 0 to 3.
 */
package com.ixtefen.sdk.android.privacy.policy

import android.content.Context

import com.ixtefen.sdk.android.MSDKInitializer
import com.google.auto.service.AutoService

import consent.ConsentModule
import privacy.PrivacyPolicy

import androidx.startup.Initializer

@AutoService(ConsentModule::class)
class PrivacyPolicyInitializer : Initializer<Unit>, ConsentModule {
    /**
     * Listing MSDKInitializer here makes androidx.startup run that initializer's create before
     * this one's.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(MSDKInitializer::class.java)
    override fun create(context: Context) {
        initPrivacyPolicy(context)
    }

    fun initPrivacyPolicy(context: Context) {
        // Only status 0 is rewritten; any other status is left untouched.
        if (PrivacyPolicy.getStatus() == 0) {
            PrivacyPolicy.setStatus(3)
        }
    }
}
