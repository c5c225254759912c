/*
 * Wraps a MediaDrm session for the scheme UUID in widevineUuid to read the device unique ID and
 * vendor properties. If the session cannot be created, drm stays null and both properties return
 * an empty string. Callers release the session with close.
 */
package deviceid

import android.media.MediaDrm
import app.callback.DebugHelper as Platform
import app.device.LocaleUtils
import java.util.UUID

class DrmIdProvider : AutoCloseable {
    private val widevineUuid = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")

    private val drm: MediaDrm? =
        try {
            MediaDrm(widevineUuid)
        } catch (_: Exception) {
            null
        }

    override fun close() {
        if (Platform.AndroidVersion.isAtLeastPie) {
            drm?.release()
        } else {
            drm?.release()
        }
    }

    val deviceUniqueId: String
        get() {
            return try {
                // Any exception, including a missing property, gives an empty string.
                val byteArray = drm?.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID) ?: byteArrayOf()
                if (byteArray.isEmpty()) {
                    return ""
                }
                return byteArray.toHexString()
            } catch (_: Exception) {
                ""
            }
        }

    val vendor: String
        get() {
            try {
                return drm?.getPropertyString(MediaDrm.PROPERTY_VENDOR) ?: ""
            } catch (_: Exception) {
                return ""
            }
        }

    private fun ByteArray.toHexString() = joinToString("") { byteToHex(it) }

    /**
     * The 0xff mask keeps negative bytes to two digits: byte -1 becomes "ff", not "ffffffff".
     */
    private fun byteToHex(byte: Byte): CharSequence = String.format(
        LocaleUtils.getCurrentLocale(),
        "%02x",
        byte.toInt() and 0xff,
    )
}
