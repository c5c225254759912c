/*
 * Converts bytes to uppercase hexadecimal, two characters per byte.
 */
package app.device

object HexEncoder {
    private val HEX_DIGITS: CharArray = "0123456789ABCDEF".toCharArray()
    fun toHex(data: ByteArray): String {
        val result = StringBuilder(data.size * 2)
        for (b in data) {
            val i = b.toInt()
            // For byte -1, the sign-extended int shifted and masked gives 15, so "FF".
            result.append(HEX_DIGITS[i shr 4 and 0x0F])
            result.append(HEX_DIGITS[i and 0x0F])
        }
        return result.toString()
    }
}
