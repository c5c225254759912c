/*
 * Converts byte arrays to uppercase hexadecimal text, two characters per byte with the high nibble
 * first, and parses such text back to bytes in either letter case, rejecting odd-length or non-hex
 * input.
 */
package com.ixtefen.sdk.android.utils

internal object HexUtils {
    private val hexCode = "0123456789ABCDEF".toCharArray()

    fun toHexBinary(data: ByteArray): String {
        val sb = StringBuilder(data.size * 2)
        for (b in data) {
            // The mask after the shift drops sign extension, so byte -1 gives "FF".
            sb.append(hexCode[(b.toInt() shr 4) and 0xF])
            sb.append(hexCode[b.toInt() and 0xF])
        }
        return sb.toString()
    }

    fun parseHexBinary(s: String): ByteArray {
        val len = s.length
        if (len % 2 != 0) {
            throw IllegalArgumentException("hexBinary needs to be even-length: $s")
        }
        val out = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            val h = hexToBin(s[i])
            val l = hexToBin(s[i + 1])
            if (h == -1 || l == -1) {
                throw IllegalArgumentException("contains illegal character for hexBinary: $s")
            }
            // For example, "7f" gives 7*16+15=127, and "FF" gives 255, which is stored as byte -1.
            out[i / 2] = (h * 16 + l).toByte()
            i += 2
        }
        return out
    }

    private fun hexToBin(ch: Char): Int {
        if (ch in '0'..'9') return ch - '0'
        if (ch in 'A'..'F') return ch - 'A' + 10
        if (ch in 'a'..'f') return ch - 'a' + 10
        return -1
    }
}
