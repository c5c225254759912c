/*
 * Persists payment-related values in one SharedPreferences file whose name is derived from the SDK
 * package. Transaction details, game data records, product types and an event config with its
 * version are each kept as strings under prefixed keys, mostly as Gson JSON. Readers fall back to
 * empty results when a key is absent or its JSON fails to parse: a blank TransactionVO, null, an
 * empty string or an empty list. A game data record must be saved before attachOrderId can add an
 * order id to it.
 */
package com.ixtefen.sdk.android.payment.storage

import android.content.SharedPreferences
import androidx.core.content.edit
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.storage.vo.TransactionVO
import com.google.gson.annotations.SerializedName
import app.callback.SdkCore
import app.net.helpers.getSdkPackage
import app.net.helpers.getSharedPreferences
import app.net.helpers.toJsonOr
import com.ixtefen.sdk.android.gson.GsonFactory as GsonHolder

class PaymentCache {
    companion object {
        private fun buildPrefsName(): String =
            SdkCore.getSdkPackage("com.ixtefen.android.msdk") + ".PayCachePreference"
    }

    private val prefs: SharedPreferences = SdkCore.application.getSharedPreferences(
        buildPrefsName()
    )

    /**
     * The key is built from accountId then productId, the same order getTransaction uses. If
     * serialization yields an empty string, nothing is written and any earlier value stays.
     */
    fun saveTransaction(productId: String, accountId: String, currency: String, region: String, duration: Long) {
        val tx = TransactionVO(
            accountId,
            currency,
            region,
            duration
        )
        val json = GsonHolder.gson.toJsonOr(tx, "")
        if (json.isNotEmpty()) {
            prefs.edit {
                putString("KEY_CURRENCY_AND_REGION_${accountId}_$productId", json)
            }
        }
    }

    /**
     * A missing key reads as "{}". The parsed object is returned only when isValid(accountId) is
     * true, and a parse failure, null or invalid record yields a new TransactionVO().
     */
    fun getTransaction(accountId: String, productId: String): TransactionVO {
        val json = prefs.getString("KEY_CURRENCY_AND_REGION_${accountId}_$productId", "{}")
        val tx = try {
            GsonHolder.gson.fromJson(json, TransactionVO::class.java)
        } catch (e: Exception) {
            null
        }
        return if (tx?.isValid(accountId) == true) tx else TransactionVO()
    }

    /**
     * Game data keys join the prefix and itemId with no separator, matching saveGameData,
     * getGameData and attachOrderId.
     */
    fun removeGameData(itemId: String) {
        prefs.edit {
            remove("KEY_GAME_DATA$itemId")
        }
    }

    fun saveGameData(itemId: String, jsonData: String?, transactionKey: String) {
        // A null or empty payload returns early, so an existing record for the item is left
        // unchanged.
        if (jsonData.isNullOrEmpty()) return
        val record = GameDataRecord(transactionKey = transactionKey, gameData = jsonData)
        val json = record.toJson2()
        prefs.edit {
            putString("KEY_GAME_DATA$itemId", json)
        }
    }

    fun getGameData(itemId: String): GameDataRecord? {
        val json = prefs.getString("KEY_GAME_DATA$itemId", null) ?: return null
        return runCatching {
            GsonHolder.gson.fromJson(json, GameDataRecord::class.java)
        }.getOrNull()
    }

    /**
     * This reads, mutates and rewrites the stored record. When no record exists for the item, the
     * call does nothing and the order id is dropped.
     */
    fun attachOrderId(itemId: String, orderId: String) {
        val record = getGameData(itemId) ?: return
        record.orderId = orderId
        val json = record.toJson2()
        prefs.edit {
            putString("KEY_GAME_DATA$itemId", json)
        }
    }

    fun saveProductType(productId: String, productType: String) {
        // Only the first type saved for a product is kept, and later calls for the same productId
        // are ignored.
        if (!prefs.contains("PRODUCT_TYPE_$productId")) {
            prefs.edit {
                putString("PRODUCT_TYPE_$productId", productType)
            }
        }
    }

    fun getProductType(productId: String): String {
        return prefs.getString("PRODUCT_TYPE_$productId", "")!!
    }

    /**
     * Serialization or write errors are swallowed by runCatching, so a failed save leaves the
     * previously stored config in place.
     */
    fun saveEventConfig(response: LessIsMoreEventsResponse) {
        runCatching {
            val json = GsonHolder.gson.toJson(response)
            prefs.edit {
                putString("KEY_EVENT_CONFIG", json)
            }
        }
    }

    /**
     * Events are returned only when the stored version equals the argument. For example, stored
     * "3" and requested "3" returns the list, while requested "4" returns an empty list.
     */
    fun getEventConfig(version: String): List<LessIsMoreEventsResponse.Event> {
        val json = prefs.getString("KEY_EVENT_CONFIG", "{}")
        val resp = try {
            GsonHolder.gson.fromJson(json, LessIsMoreEventsResponse::class.java)
        } catch (e: Exception) {
            null
        } ?: return emptyList()
        return if (resp.version == version) resp.events else emptyList()
    }

    /**
     * The version is stored under its own key, independently of the config written by
     * saveEventConfig.
     */
    fun saveEventConfigVersion(value: String) {
        prefs.edit { putString("KEY_EVENT_CONFIG_VERSION", value) }
    }

    fun getEventConfigVersion(): String {
        return prefs.getString("KEY_EVENT_CONFIG_VERSION", "")!!
    }

    /**
     * Cached game data for an item. [orderId] starts as null and is filled in
     * later through [attachOrderId].
     */
    data class GameDataRecord(
        @SerializedName("account") private val transactionKey: String = "",
        @SerializedName("data") val gameData: String = "",
        @SerializedName("order_id") var orderId: String? = null
    ) {
        /**
         * This serializes with the same Gson instance that getGameData uses to read the record
         * back.
         */
        fun toJson2(): String = GsonHolder.gson.toJson(this)
    }
}
