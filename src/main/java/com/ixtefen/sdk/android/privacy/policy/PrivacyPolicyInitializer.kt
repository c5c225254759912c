package com.ixtefen.sdk.android.privacy.policy

import android.content.Context

import com.ixtefen.sdk.android.MSDKInitializer
import com.google.auto.service.AutoService

import consent.ConsentModule
import consent.SdkConfig

import e0.a_2

@AutoService(ConsentModule::class)
class PrivacyPolicyInitializer : a_2<Unit>, ConsentModule {
    override fun b(): List<Class<out a_2<*>>> = listOf(MSDKInitializer::class.java)
    override fun c(context: Context) {
        initPrivacyPolicy(context)
    }

    fun initPrivacyPolicy(context: Context) {
        // Only state 0 is replaced with 3, so repeated initialization never overwrites any other
        // stored state.
        if (SdkConfig.getConsentState() == 0) {
            SdkConfig.setConsentState(3)
        }
    }
}
