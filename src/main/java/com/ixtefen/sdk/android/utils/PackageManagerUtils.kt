/*
 * Wraps PackageManager lookups for the host app and for other packages, always reading through the
 * application held by MSDK. The lookups pick the typed flags object on Android 13 (TIRAMISU) and
 * later, and the deprecated int-flag overload below it. The package, application and component
 * info helpers turn NameNotFoundException into null, which some public helpers then map to an
 * empty string, 0L, false or an empty Bundle. getPackageInfo feeds the version and signature
 * helpers, and getSignatures feeds getSignatureFingerprint, which renders the first signature as a
 * colon-separated hex digest.
 */
package com.ixtefen.sdk.android.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.NameNotFoundException
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.pm.Signature
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle

import androidx.core.content.pm.PackageInfoCompat

import com.ixtefen.sdk.android.MSDK
import v1.Logger2 as Logger

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object PackageManagerUtils {

    fun getAppName(): String = MSDK.application.run {
        applicationInfo.loadLabel(packageManager).toString()
    }

    /**
     * A NameNotFoundException gives null instead of propagating.
     */
    fun getAppIcon(): Drawable? = try {
        val application = MSDK.application
        application.packageManager.getApplicationIcon(application.packageName)
    } catch (e: NameNotFoundException) {
        null
    }

    fun getAppVersion(): String = MSDK.application.packageName.run {
        getPackageVersion(this)
    }

    /**
     * With the default flags of 0, no signature data is requested; the signature helpers pass
     * GET_SIGNING_CERTIFICATES or GET_SIGNATURES when they need it.
     */
    private fun getPackageInfo(packageName: String, flags: Int = 0): PackageInfo? = try {
        val packageManager = MSDK.application.packageManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val flag = PackageManager.PackageInfoFlags.of(flags.toLong())
            packageManager.getPackageInfo(packageName, flag)
        } else {
            @Suppress("deprecation")
            packageManager.getPackageInfo(packageName, flags)
        }
    } catch (e: NameNotFoundException) {
        null
    }

    /**
     * An unknown package and a null versionName both give an empty string.
     */
    fun getPackageVersion(packageName: String): String = getPackageInfo(packageName)?.versionName ?: ""

    /**
     * PackageInfoCompat combines versionCode and versionCodeMajor into one Long on every API
     * level; an unknown package gives 0L.
     */
    fun getPackageVersionCode(packageName: String): Long = getPackageInfo(packageName)?.run {
        PackageInfoCompat.getLongVersionCode(this)
    } ?: 0L

    fun getSignatureFingerprint(): String {
        try {
            val signatures = getSignatures(MSDK.application)
            if (signatures != null && signatures.isNotEmpty()) {
                // Only the first signature is hashed, and SHA-1 yields 20 bytes, so the result has
                // 20 two-digit groups.
                val md = MessageDigest.getInstance("SHA1")
                val digest = md.digest(signatures[0].toByteArray())
                val hexString = StringBuilder()
                for (i in digest.indices) {
                    // Masking with 0xFF maps a negative byte into 0..255: byte -1 becomes 255 and
                    // prints as "ff", while byte 10 prints as "a" and is padded to "0a" below.
                    val appendString = Integer.toHexString(0xFF and digest[i].toInt())
                    if (hexString.isNotEmpty()) {
                        hexString.append(":")
                    }
                    if (appendString.length == 1) {
                        hexString.append("0")
                    }
                    hexString.append(appendString)
                }
                // Digest bytes 0x0A and 0xFF end up as "0A:FF"; a separator goes before every
                // group except the first.
                return hexString.toString().uppercase(Locale.getDefault())
            }
        } catch (e: NoSuchAlgorithmException) {
            // Both caught failures are logged and fall through to the empty-string result, which
            // is also returned when no signatures are found.
            Logger.logException(e, false)
        } catch (e: NameNotFoundException) {
            Logger.logException(e, false)
        }
        return ""
    }

    fun getSignatures(context: Context, packageName: String = context.packageName): Array<Signature>? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val packageInfo = getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            packageInfo?.signingInfo?.run {
                // With several signers the current signer set is returned; with a single signer
                // the signing-certificate history is returned, which includes past certificates
                // after key rotation.
                if (hasMultipleSigners()) {
                    apkContentsSigners
                } else {
                    signingCertificateHistory
                }
            }
        } else {
            @Suppress("deprecation")
            getPackageInfo(packageName, PackageManager.GET_SIGNATURES)?.run {
                signatures
            }
        }
    }

    /**
     * True when some activity can handle the intent.
     */
    fun isIntentValid(intent: Intent): Boolean = resolveActivity(intent) != null

    /**
     * Both branches pass the same flags value, wrapped as ResolveInfoFlags from TIRAMISU on; null
     * means no activity matched.
     */
    fun resolveActivity(intent: Intent, flags: Int = 0): ResolveInfo? = MSDK.application.packageManager.run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val flag = PackageManager.ResolveInfoFlags.of(flags.toLong())
            resolveActivity(intent, flag)
        } else {
            @Suppress("DEPRECATION")
            resolveActivity(intent, flags)
        }
    }

    /**
     * Reads the manifest meta-data for the host app. An empty Bundle is returned when the app
     * declares none or the lookup fails, so callers never receive null.
     */
    fun getMetaDataBundle(): Bundle = MSDK.application.packageName
            .run {
                getApplicationInfo(this, PackageManager.GET_META_DATA)?.metaData
            } ?: Bundle()

    /**
     * Returns the package's enabled flag, so a package that is installed but disabled gives false,
     * as does a package that is not found.
     */
    fun isPackageInstalled(packageName: String): Boolean = getApplicationInfo(packageName)?.enabled ?: false

    fun getApplicationInfo(packageName: String, flags: Int = 0): ApplicationInfo? = try {
        val packageManager = MSDK.application.packageManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val flag = PackageManager.ApplicationInfoFlags.of(flags.toLong())
            packageManager.getApplicationInfo(packageName, flag)
        } else {
            @Suppress("DEPRECATION")
            packageManager.getApplicationInfo(packageName, flags)
        }
    } catch (e: NameNotFoundException) {
        null
    }

    /**
     * The provider, activity and service lookups build a ComponentName in the host package from
     * the given class name and request meta-data by default. They return null when no such
     * component is declared.
     */
    fun getProviderInfo(providerName: String, flags: Int = PackageManager.GET_META_DATA): ProviderInfo? = try {
        val packageManager = MSDK.application.packageManager
        val componentName = ComponentName(MSDK.application.packageName, providerName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getProviderInfo(
                componentName,
                PackageManager.ComponentInfoFlags.of(flags.toLong())
            )
        } else {
            packageManager.getProviderInfo(componentName, flags)
        }
    } catch (e: NameNotFoundException) {
        null
    }

    fun getActivityInfo(activityName: String, flags: Int = PackageManager.GET_META_DATA): ActivityInfo? = try {
        val packageManager = MSDK.application.packageManager
        val componentName = ComponentName(MSDK.application.packageName, activityName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getActivityInfo(
                componentName,
                PackageManager.ComponentInfoFlags.of(flags.toLong())
            )
        } else {
            packageManager.getActivityInfo(componentName, flags)
        }
    } catch (e: NameNotFoundException) {
        null
    }

    fun getServiceInfo(serviceName: String, flags: Int = PackageManager.GET_META_DATA): ServiceInfo? = try {
        val packageManager = MSDK.application.packageManager
        val componentName = ComponentName(MSDK.application.packageName, serviceName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getServiceInfo(
                componentName,
                PackageManager.ComponentInfoFlags.of(flags.toLong())
            )
        } else {
            packageManager.getServiceInfo(componentName, flags)
        }
    } catch (e: NameNotFoundException) {
        null
    }

    fun hasService(action: String, flags: Int = 0): Boolean {
        val packageManager = MSDK.application.packageManager
        val intent = Intent(action)
        val resolveInfoList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val flag = PackageManager.ResolveInfoFlags.of(flags.toLong())
            packageManager.queryIntentServices(intent, flag)
        } else {
            @Suppress("DEPRECATION")
            packageManager.queryIntentServices(intent, flags)
        }
        // Only services from the host package count, so an action matched only by another app's
        // service gives false.
        return resolveInfoList.any { it.serviceInfo.packageName == MSDK.application.packageName }
    }
}
