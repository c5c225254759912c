/*
 * Provides hashing and random-secret helpers: a random password hashed and hex-encoded, an
 * HMAC-SHA256 hex digest, and an MD5 hex digest wrapped in a Result. Failures stay local: the HMAC
 * path logs and returns an empty string, while md5 maps errors to CommonError.MD5_ERROR.
 */
package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.toSha256
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.CommonError
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The utility methods that provides security relate functions.
 */
internal object SecurityUtils {

    private const val HMAC_SHA256 = "HmacSHA256"

    /**
     * generates the random string for the input length
     */
    private fun generateRandomString(length: Int): String {
        val result = CharArray(length)
        val rdm = SecureRandom()

        // Each position draws independently and uniformly from the 46 symbols.
        repeat(length) { i ->
            result[i] = symbols[rdm.nextInt(symbols.size)]
        }
        return String(result)
    }

    private val symbols: CharArray by lazy {
        StringBuilder().apply {
            ('0'..'9').toMutableList().forEach { append(it) }
            ('a'..'z').toMutableList().forEach { append(it) }
            append("!@#$%^&*()")
        }.toString().toCharArray()
    }

    /**
     *  generate 64 char password string
     */
    fun generate64charPassword(): String {
        // The random characters are hashed by toSha256 and hex-encoded; a null hash gives an empty
        // string.
        return generateRandomString(64).toSha256()?.let { HexUtils.toHexBinary(it) }.orEmpty()
    }

    /**
     *  generate hmac for only message Authentication
     */
    fun hmacSha256Digest(key: String, message: String): String {
        val algo = HMAC_SHA256
        return hmacDigest(key, message, algo)
    }

    private fun hmacDigest(key: String, message: String, algorithm: String): String {
        try {
            // The key string's UTF-8 bytes are used directly as the MAC key.
            val signingKey = SecretKeySpec(key.toByteArray(), algorithm)
            val mac = Mac.getInstance(algorithm)
            mac.init(signingKey)

            val rawHmac = mac.doFinal(message.toByteArray())

            val result = StringBuilder()
            for (i in rawHmac.indices) {
                // Masking with 0xFF drops sign extension, and one-digit values get a leading zero,
                // so 0x0A becomes "0a".
                val hex = Integer.toHexString(0xFF and rawHmac[i].toInt())
                if (hex.length == 1) {
                    result.append('0')
                }
                result.append(hex)
            }
            return result.toString()
        } catch (e: Exception) {
            // Any failure, such as an unavailable algorithm, is logged and falls through to the
            // empty return.
            Logger.w(e, false)
        }
        return ""
    }

    fun md5(content: String): Result<String> {
        return runCatching {
            val messageDigest = MessageDigest.getInstance("MD5").digest(content.toByteArray())
            return@runCatching buildString {
                messageDigest.forEach {
                    // Adding 0x100 forces three hex digits and substring keeps the last two, so
                    // byte 0x05 gives "105" then "05".
                    val hex = Integer.toHexString(0x0100 + (it.toInt() and 0x00FF)).substring(1, 3)
                    append(hex)
                }
            }
        }.getOrNull().takeIf {
            // A null from a thrown exception, or an empty string, becomes Failure(MD5_ERROR).
            it.isNullOrEmpty().not()
        }?.let { Result.Success(it) } ?: Result.Failure(CommonError.MD5_ERROR)
    }
}
