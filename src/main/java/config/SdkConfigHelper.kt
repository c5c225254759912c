package config

import privacy.PrivacyPolicy

/** Runs work that collects device data only while the player allows it. */
object SdkConfigHelper {
    fun execute(config: PrivacyPolicy, block: () -> Unit) {
        if (config.isDataCollectionEnabled()) block()
    }
}
