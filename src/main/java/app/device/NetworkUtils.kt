package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import app.callback.DebugHelper
import app.callback.SdkCore
import app.net.helpers.StringUtils

/**
 * Utility class for handling network connectivity in an Android application.
 * This utility provides methods to check the current network connection type
 * and determine if the device is connected to a network.
 */
object NetworkUtils {
    /**
     * Enum class representing different types of network connections.
     */
    enum class NetworkType {
        /**
         * No network connection.
         */
        NONE,

        /**
         * Connected via Wi-Fi.
         */
        WIFI,

        /**
         * Connected via mobile (cellular) network.
         */
        CELLULAR,

        /**
         * Connected via Ethernet.
         */
        ETHERNET,

        /**
         * Connected via Bluetooth.
         */
        BLUETOOTH
    }

    private fun getConnectivityManager(context: Context): ConnectivityManager {
        return context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Returns the current network connection type.
     *
     * @return The type of network connection as a [NetworkType].
     */
    @SuppressLint("MissingPermission")
    fun getConnectionType(): NetworkType {
        // These calls need the ACCESS_NETWORK_STATE permission, which the lint suppression assumes
        // is declared.
        val cm: ConnectivityManager = getConnectivityManager(SdkCore.application)
        return if (DebugHelper.AndroidVersion.isAtLeastMarshmallow) {
            // For Android 6.0 (API level 23) and above
            val network: Network = cm.activeNetwork ?: return NetworkType.NONE
            val capabilities: NetworkCapabilities = cm.getNetworkCapabilities(network) ?: return NetworkType.NONE
            // Checks run in this order and the first match wins, so a network with both Wi-Fi and
            // cellular transports reports WIFI; any other transport, such as VPN alone, reports
            // NONE.
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> NetworkType.BLUETOOTH
                else -> NetworkType.NONE
            }
        } else {
            // For Android versions below Marshmallow
            val networkInfo: NetworkInfo = cm.activeNetworkInfo ?: return NetworkType.NONE
            // An active network that is not yet connected counts as NONE.
            if (!networkInfo.isConnected) return NetworkType.NONE
            when (networkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
                ConnectivityManager.TYPE_MOBILE -> NetworkType.CELLULAR
                ConnectivityManager.TYPE_ETHERNET -> NetworkType.ETHERNET
                ConnectivityManager.TYPE_BLUETOOTH -> NetworkType.BLUETOOTH
                else -> NetworkType.NONE
            }
        }
    }

    /**
     * Returns the current network connection type as a capitalized string.
     *
     * @return The connection type as a [String].
     */
    fun getConnectionTypeName(): String {
        // The result follows the enum constant names, so renaming a constant changes this string.
        return StringUtils.capitalize(getConnectionType().name)
    }

    /**
     * Checks if the device is currently connected to a network.
     *
     * @return `true` if connected to the internet, `false` otherwise.
     */
    @SuppressLint("MissingPermission")
    fun isConnected(): Boolean {
        val cm: ConnectivityManager = getConnectivityManager(SdkCore.application)
        return if (DebugHelper.AndroidVersion.isAtLeastMarshmallow) {
            // For Android 6.0 (API level 23) and above
            val network: Network = cm.activeNetwork ?: return false
            val capabilities: NetworkCapabilities = cm.getNetworkCapabilities(network) ?: return false
            // VALIDATED requires the system's connectivity check to have passed, so a network
            // behind a captive portal or without real internet access reports false here even
            // though getConnectionType still reports its transport.
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } else {
            // For Android versions below Marshmallow
            @Suppress("DEPRECATION") val networkInfo: NetworkInfo? = cm.activeNetworkInfo
            // No active network gives false.
            @Suppress("DEPRECATION") networkInfo?.isConnected ?: false
        }
    }
}
