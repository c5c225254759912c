package app.device

import android.util.Base64
import app.callback.Result2
import app.net.helpers.sha256
import v1.Logger2
import msdk.ErrorCodes
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Utility Object để xử lý các tác vụ mã hóa như AES/ECB và HMAC-SHA256.
 */
object CryptoUtil {

    /**
     * Tạo Cipher object với một thuật toán và khóa cụ thể.
     * @param mode Chế độ của Cipher (Cipher.ENCRYPT_MODE hoặc Cipher.DECRYPT_MODE).
     * @param secretKey Khóa bí mật dạng chuỗi.
     * @return Một đối tượng Cipher đã được khởi tạo.
     * @throws Exception nếu có lỗi xảy ra trong quá trình khởi tạo.
     */
    @Throws(Exception::class)
    private fun createCipher(mode: Int, secretKey: String): Cipher {
        val sha256Key: ByteArray = secretKey.sha256
        val secretKeySpec = SecretKeySpec(sha256Key, "AES")
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(mode, secretKeySpec)
        return cipher
    }

    /**
     * Xây dựng và lưu trữ bảng ký tự (alphabet) một lần để tối ưu hiệu suất.
     */
    private val alphabet: CharArray by lazy {

        val sb = StringBuilder()

        // digits: 0..9
        for (c in '0'..'9') {
            sb.append(c)
        }

        // letters: a..z
        for (c in 'a'..'z') {
            sb.append(c)
        }

        // symbols: "!@#$%^&*()"
        val symbols = "!@#$%^&*()"
        for (s in symbols) {
            sb.append(s)
        }

        sb.toString().toCharArray()
    }

    private fun randomString(length: Int): String {
        val rand = SecureRandom()
        val result = CharArray(length)

        val chars = alphabet

        for (i in result.indices) {
            val index: Int = rand.nextInt(chars.size)
            result[i] = chars[index]
        }

        return String(result)
    }

    /**
     * Giải mã chuỗi Base64 sử dụng thuật toán AES/ECB.
     * @param cipherText Chuỗi đã được mã hóa và mã hóa Base64.
     * @param secretKey Khóa bí mật để giải mã.
     * @return Chuỗi gốc (plain text) hoặc chuỗi rỗng nếu có lỗi.
     */
    fun decryptAes(cipherText: String, secretKey: String): String {
        return try {
            val cipher: Cipher = createCipher(Cipher.DECRYPT_MODE, secretKey)
            val decodedBytes: ByteArray = Base64.decode(cipherText, Base64.DEFAULT)
            val encryptedBytes: ByteArray = cipher.doFinal(decodedBytes)
            String(encryptedBytes, StandardCharsets.UTF_8)
        } catch (e: Throwable) {
            // Trả về chuỗi rỗng nếu giải mã thất bại
            ""
        }
    }

    /**
     * Mã hóa chuỗi sử dụng thuật toán AES/ECB và mã hóa kết quả sang Base64.
     * @param plainText Chuỗi cần mã hóa.
     * @param secretKey Khóa bí mật để mã hóa.
     * @return Chuỗi đã được mã hóa và mã hóa Base64, hoặc chuỗi rỗng nếu có lỗi.
     */
    fun encryptAes(plainText: String, secretKey: String): String {
        return try {
            val cipher: Cipher = createCipher(Cipher.ENCRYPT_MODE, secretKey)
            val encryptedBytes: ByteArray = cipher.doFinal(plainText.toByteArray(StandardCharsets.UTF_8))
            Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
        } catch (e: Throwable) {
            // Trả về chuỗi rỗng nếu mã hóa thất bại
            ""
        }
    }

    /**
     * Tạo một khóa ngẫu nhiên và hash nó bằng SHA-256.
     * @return Chuỗi hex của khóa đã được hash.
     */
    fun generateKey(): String {
        // Tạo một chuỗi ngẫu nhiên với độ dài 64
        val randomKey: String = randomString(64)

        // Hash chuỗi ngẫu nhiên đó
        val hashedKey: ByteArray = randomKey.sha256

        // Chuyển đổi kết quả hash sang dạng chuỗi Hex để dễ sử dụng
        return HexEncoder.toHex(hashedKey)
    }

    fun hmacSha256(key: String, message: String): String {
        try {
            val keySpec = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "HmacSHA256")
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(keySpec)
            val rawHmac = mac.doFinal(message.toByteArray(StandardCharsets.UTF_8))
            // convert bytes to hex
            val hex = StringBuilder()
            for (b in rawHmac) {
                val v = b.toInt() and 0xFF
                val s = Integer.toHexString(v)
                if (s.length == 1) hex.append('0')
                hex.append(s)
            }
            return hex.toString()
        } catch (e: Exception) {
            Logger2.logException(e, false)
            return ""
        }
    }

    fun md5(content: String): Result2<String> {
        val md5 = runCatching {
            val digest = MessageDigest.getInstance("MD5")
            val messageDigest = digest.digest(content.toByteArray())
            val hex = StringBuilder()
            for (aMessageDigest in messageDigest) {
                val h = Integer.toString((aMessageDigest.toInt() and 0xFF) or 0x100, 16)
                        .substring(1, 3)
                hex.append(h)
            }
            hex.toString()

        }.getOrNull()

        return if (md5.isNullOrEmpty()) {
            Result2.Failure(ErrorCodes.MD5_ERROR)
        } else {
            Result2.Success(md5)
        }
    }
}
