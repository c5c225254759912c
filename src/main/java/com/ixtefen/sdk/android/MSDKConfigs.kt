/*
 * Holds one immutable set of SDK settings: debug flag, hosts, app key, environment, backup
 * switches, storage prefix, and dialog and loading-indicator switches. The constructor is private,
 * so instances come only from Builder.build, which passes all ten builder fields to it. newBuilder
 * goes the other way and seeds a fresh Builder with the current values. A caller can then change a
 * few settings and build a new instance while the original stays as it was. Each Builder setter
 * assigns one field and returns the same builder, so calls chain and the last call for a field
 * wins.
 */
package com.ixtefen.sdk.android

/**
 * Configs are for setting up dynamic environment, so they change in different developing flavor from developer.
 * They are not supposed used by game developers.
 */
class MSDKConfigs private constructor(
    val enableDebug: Boolean,
    val host: String,
    val oauthHost: String,
    val appKey: String,
    val environment: MSDK.Environment,
    val enableCloudBackup: Boolean,
    val enableLocalBackup: Boolean,
    val customStorageNamePrefix: String,
    val enablePermissionRationaleDialog: Boolean,
    val loadingIndicatorEnable: Boolean
) {
    /**
     * Copies all ten values into a new Builder. Calling build on it without changes gives a
     * separate instance holding the same values.
     */
    fun newBuilder(): Builder {
        return Builder()
            .setDebugEnable(enableDebug)
            .overrideHost(host)
            .overrideOAuthHost(oauthHost)
            .setAppKey(appKey)
            .setEnvironment(environment)
            .setCloudBackupEnable(enableCloudBackup)
            .setLocalBackupEnable(enableLocalBackup)
            .setStorageNamePrefix(customStorageNamePrefix)
            .setPermissionRationaleDialogEnable(enablePermissionRationaleDialog)
            .setLoadingIndicatorEnable(loadingIndicatorEnable)
    }

    /**
     * The defaults are debug off, PRODUCTION environment, empty strings, and both backups, the
     * rationale dialog and the loading indicator on.
     */
    class Builder {
        private var enableDebug: Boolean = false

        /**
         * Left empty unless overrideHost is called. build passes it through unchanged and never
         * checks whether it was set.
         */
        private var host: String = ""

        /**
         * Kept apart from host, so setting one host never changes the other.
         */
        private var oauthHost: String = ""

        private var enableCloudBackup: Boolean = true

        private var enableLocalBackup: Boolean = true

        private var customStorageNamePrefix: String = ""

        /**
         * build does not reject an empty key, so a missing setAppKey call goes unnoticed when the
         * config is built.
         */
        private var appKey: String = ""

        private var environment: MSDK.Environment = MSDK.Environment.PRODUCTION

        private var enablePermissionRationaleDialog: Boolean = true

        private var loadingIndicatorEnable: Boolean = true

        /**
         * Set debug info. Disabled by default.
         */
        fun setDebugEnable(enable: Boolean): Builder {
            this.enableDebug = enable
            // Returning the same builder is what lets newBuilder chain all its setters into one
            // expression.
            return this
        }

        /**
         * Override/custom host to target MSDK development backend
         */
        fun overrideHost(host: String): Builder {
            this.host = host
            return this
        }

        /**
         * Override/custom host to target MSDK development backend
         */
        fun overrideOAuthHost(host: String): Builder {
            this.oauthHost = host
            return this
        }

        /**
         * Set cloud back up enabled, cloud backup is user specific
         */
        fun setCloudBackupEnable(enable: Boolean): Builder {
            this.enableCloudBackup = enable
            return this
        }

        /**
         * Set local device backup enabled, local back up is device specific
         */
        fun setLocalBackupEnable(enable: Boolean): Builder {
            this.enableLocalBackup = enable
            return this
        }

        /**
         * Custom B&R name prefix.
         */
        fun setStorageNamePrefix(prefix: String): Builder {
            this.customStorageNamePrefix = prefix
            return this
        }

        fun setAppKey(key: String): Builder {
            this.appKey = key
            return this
        }

        fun setEnvironment(environment: MSDK.Environment): Builder {
            this.environment = environment
            return this
        }

        /**
         * Enable/disable the permission rationale dialog
         */
        fun setPermissionRationaleDialogEnable(enable: Boolean): Builder {
            this.enablePermissionRationaleDialog = enable
            return this
        }

        /**
         * Enable/disable the loading indicator
         */
        fun setLoadingIndicatorEnable(enable: Boolean): Builder {
            this.loadingIndicatorEnable = enable
            return this
        }

        /**
         * May be called more than once. Each call makes a new instance from the current field
         * values, so later setter calls do not affect configs already built.
         */
        fun build(): MSDKConfigs {
            return MSDKConfigs(
                enableDebug = enableDebug,
                host = host,
                oauthHost = oauthHost,
                appKey = appKey,
                environment = environment,
                enableCloudBackup = enableCloudBackup,
                enableLocalBackup = enableLocalBackup,
                customStorageNamePrefix = customStorageNamePrefix,
                enablePermissionRationaleDialog = enablePermissionRationaleDialog,
                loadingIndicatorEnable = loadingIndicatorEnable
            )
        }
    }
}
