/*
 * Answers questions about the device's current network through ConnectivityManager, and through
 * WifiManager for the IP address on older releases. The network checks branch on API level: the
 * NetworkCapabilities path from Android M onward and the deprecated NetworkInfo path below it, so
 * the two branches must be kept in step. The connectivity checks read the application held by
 * MSDK, so it must be set before they run, while getIPAddress uses the context its caller passes.
 * A missing network or capabilities object gives false, NONE or an empty string rather than an
 * exception.
 */
package com.ixtefen.sdk.android.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.text.format.Formatter

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.wordCase

object NetworkUtils {

    private fun getConnectivityManager(context: Context): ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Uses the application context for the Wi-Fi service, so the manager is not tied to the
     * lifetime of the context passed in.
     */
    private fun getWifiManager(context: Context) =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun isNetworkConnected(): Boolean {
        val connectivityManager = getConnectivityManager(MSDK.application)

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            // Both INTERNET and VALIDATED are required, so a network that claims internet access
            // but has not passed the system's validation check counts as not connected.
            capabilities?.run {
                hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } ?: false
        } else {
            @Suppress("deprecation")
            connectivityManager.activeNetworkInfo?.run {
                isConnected
            } ?: false
        }
    }

    fun getConnectivityType(): ConnectivityType {
        val connectivityManager = getConnectivityManager(MSDK.application)

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return ConnectivityType.NONE
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return ConnectivityType.NONE
            // Order matters when a network has several transports: Wi-Fi is checked before
            // cellular and cellular before Ethernet, so a network with both Wi-Fi and cellular
            // reports WIFI.
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectivityType.WIFI
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectivityType.CELLULAR
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectivityType.ETHERNET
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> ConnectivityType.BLUETOOTH
                else -> ConnectivityType.NONE
            }
        } else {
            @Suppress("deprecation")
            val networkInfo = connectivityManager.activeNetworkInfo ?: return ConnectivityType.NONE
            // A network that is present but not yet connected reports NONE.
            if (!networkInfo.isConnected) return ConnectivityType.NONE
            when (networkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> ConnectivityType.WIFI
                ConnectivityManager.TYPE_MOBILE -> ConnectivityType.CELLULAR
                ConnectivityManager.TYPE_BLUETOOTH -> ConnectivityType.BLUETOOTH
                ConnectivityManager.TYPE_ETHERNET -> ConnectivityType.ETHERNET
                else -> ConnectivityType.NONE
            }
        }
    }

    /**
     * Built from the enum constant's name through wordCase, so renaming a ConnectivityType
     * constant changes this string.
     */
    fun getNetworkName(): String = getConnectivityType().name.wordCase()

    fun getIPAddress(context: Context, preferredV4: Boolean = true): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val connectivityManager = getConnectivityManager(context)
            val network = connectivityManager.activeNetwork
            val linkProperties = connectivityManager.getLinkProperties(network)
            // Prefer a non-site-local address (IPv4 if requested), otherwise take the first one
            linkProperties?.linkAddresses?.run {
                // An address that contains a dot is treated as IPv4, and with preferredV4 false
                // any non-site-local address qualifies. If none qualifies, the first link address
                // is taken. Null link properties or a null host address give an empty string.
                firstOrNull {
                    !it.address.isSiteLocalAddress && (!preferredV4 || it.address.hostAddress?.contains('.') == true)
                } ?: firstOrNull()
            }?.address?.hostAddress ?: ""
        } else {
            @Suppress("DEPRECATION")
            val ip = getWifiManager(context).connectionInfo.ipAddress
            // Reads only the Wi-Fi interface's address as an int and formats it as dotted IPv4,
            // whatever preferredV4 says.
            Formatter.formatIpAddress(ip)
        }
    }

    enum class ConnectivityType {
        NONE, WIFI, CELLULAR, ETHERNET, BLUETOOTH
    }
}
