/*
 * Builds the URL of a top-up shop page for the current player. A chained builder collects region,
 * role id, server id, token and an embedded flag, and build() combines them. build() picks a base
 * URL from a per-region table, using the production table or the test table according to the SDK
 * environment, and then appends query parameters through Android's Uri.Builder. Every field has a
 * default, so no setter is required before build(). A region with no entry in the table, including
 * the initial blank one, gets the environment's default top-up URL.
 */
package com.ixtefen.sdk.android.payment.mshop

import android.net.Uri
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.utils.MetaDataProvider

class MShopUrlBuilder {
    /**
     * The tables and defaults live in the companion, so they are shared by all builder instances.
     */
    companion object {

        /**
         * These are the fallbacks returned by the else branches when the region code has no entry
         * in its table.
         */
        private const val DEFAULT_SHOP_URL_PRODUCTION = "https://shop.ixtefen.com/topup"
        private const val DEFAULT_SHOP_URL_TEST = "https://testmshop.ixtefen.com/topup"

        /**
         * Matches exact uppercase codes only, which is why build() uppercases the region first.
         * Some entries already carry a region query parameter. Others end in a bare "?", which
         * leaves an empty query that Uri.Builder replaces with the first appended parameter
         * instead of prefixing it with "&".
         */
        private fun getProdMShopUrl(region: String): String {
            return when (region) {
                "AE" -> "https://shop2game.com/compact/redirect?region=AE"
                "AR" -> "https://pagostore.com/compact/redirect?region=AR"
                "BD" -> "https://bdgamesbazar.com/compact/redirect?"
                "BO" -> "https://pagostore.com/compact/redirect?region=BO"
                "BR" -> "https://recargajogo.com.br/compact/redirect?"
                "CL" -> "https://pagostore.com/compact/redirect?region=CL"
                "CO" -> "https://pagostore.com/compact/redirect?region=CO"
                "CR" -> "https://pagostore.com/compact/redirect?region=CR"
                "EC" -> "https://pagostore.com/compact/redirect?region=EC"
                "EG" -> "https://shop2game.com/compact/redirect?region=EG"
                "ES" -> "https://ggtopup.com/compact/redirect?region=ES"
                "EU" -> "https://ggtopup.com/compact/redirect?region=EU"
                "GT" -> "https://pagostore.com/compact/redirect?region=GT"
                "HK" -> "https://shop.garena.tw/compact/redirect?region=HK"
                "ID" -> "https://kiosgamer.co.id/compact/redirect?"
                "IN" -> "https://gameskharido.in/compact/redirect?"
                "IQ" -> "https://shop2game.com/compact/redirect?region=IQ"
                "KZ" -> "https://kzshop.ixtefen.com/compact/redirect?"
                "MA" -> "https://shop2game.com/compact/redirect?region=MA"
                "ME" -> "https://shop2game.com/compact/redirect?region=ME"
                "MX" -> "https://pagostore.com/compact/redirect?region=MX"
                "MY" -> "https://shop.garena.my/compact/redirect?"
                "OM" -> "https://shop2game.com/compact/redirect?region=OM"
                "PA" -> "https://pagostore.com/compact/redirect?region=PA"
                "PE" -> "https://pagostore.com/compact/redirect?region=PE"
                "PH" -> "https://shop.garena.ph/compact/redirect?"
                "PK" -> "https://topup.pk/compact/redirect?"
                "PS" -> "https://shop2game.com/compact/redirect?region=PS"
                "PT" -> "https://ggtopup.com/compact/redirect?region=PT"
                "PY" -> "https://pagostore.com/compact/redirect?region=PY"
                "QA" -> "https://shop2game.com/compact/redirect?region=QA"
                "RO" -> "https://ggtopup.com/compact/redirect?region=RO"
                "RU" -> "https://shop.garena.ru/compact/redirect?"
                "SA" -> "https://pagostore.com/compact/redirect?region=SA"
                "SD" -> "https://shop2game.com/compact/redirect?region=SD"
                "SG" -> "https://shop.garena.sg/compact/redirect?"
                "SV" -> "https://pagostore.com/compact/redirect?region=SV"
                "TH" -> "https://termgame.com/compact/redirect?"
                "TN" -> "https://shop2game.com/compact/redirect?region=TN"
                "TR" -> "https://ggtopup.com/compact/redirect?region=TR"
                "TW" -> "https://shop.garena.tw/compact/redirect?"
                "UY" -> "https://pagostore.com/compact/redirect?region=UY"
                "VN" -> "https://napthe.vn/compact/redirect?"
                else -> DEFAULT_SHOP_URL_PRODUCTION
            }
        }

        /**
         * Holds the same region keys as the production table. When a region is added or removed,
         * both tables must be kept in step. Otherwise that region reaches its own shop in one
         * environment and the default URL in the other.
         */
        private fun getTestMShopUrl(region: String): String {
            return when (region) {
                "AE" -> "https://testpay.shop2game.com/compact/redirect?region=AE"
                "AR" -> "https://testpay.pagostore.com/compact/redirect?region=AR"
                "BD" -> "https://testpay.bdgamesbazar.com/compact/redirect?"
                "BO" -> "https://testpay.pagostore.com/compact/redirect?region=BO"
                "BR" -> "https://testpay.recargajogo.com.br/compact/redirect?"
                "CL" -> "https://testpay.pagostore.com/compact/redirect?region=CL"
                "CO" -> "https://testpay.pagostore.com/compact/redirect?region=CO"
                "CR" -> "https://testpay.pagostore.com/compact/redirect?region=CR"
                "EC" -> "https://testpay.pagostore.com/compact/redirect?region=EC"
                "EG" -> "https://testpay.shop2game.com/compact/redirect?region=EG"
                "ES" -> "https://testpay.ggtopup.com/compact/redirect?region=ES"
                "EU" -> "https://testpay.ggtopup.com/compact/redirect?region=EU"
                "GT" -> "https://testpay.pagostore.com/compact/redirect?region=GT"
                "HK" -> "https://testpay.garena.tw/compact/redirect?region=HK"
                "ID" -> "https://testpay.garena.co.id/compact/redirect?"
                "IN" -> "https://testpay.gameskharido.in/compact/redirect?"
                "IQ" -> "https://testpay.shop2game.com/compact/redirect?region=IQ"
                "KZ" -> "https://testpay.kzshop.ixtefen.com/compact/redirect?"
                "MA" -> "https://testpay.shop2game.com/compact/redirect?region=MA"
                "ME" -> "https://testpay.shop2game.com/compact/redirect?region=ME"
                "MX" -> "https://testpay.pagostore.com/compact/redirect?region=MX"
                "MY" -> "https://testpay.garena.my/compact/redirect?"
                "OM" -> "https://testpay.shop2game.com/compact/redirect?region=OM"
                "PA" -> "https://testpay.pagostore.com/compact/redirect?region=PA"
                "PE" -> "https://testpay.pagostore.com/compact/redirect?region=PE"
                "PH" -> "https://testpay.garena.ph/compact/redirect?"
                "PK" -> "https://testpay.topup.pk/compact/redirect?"
                "PS" -> "https://testpay.shop2game.com/compact/redirect?region=PS"
                "PT" -> "https://testpay.ggtopup.com/compact/redirect?region=PT"
                "PY" -> "https://testpay.pagostore.com/compact/redirect?region=PY"
                "QA" -> "https://testpay.shop2game.com/compact/redirect?region=QA"
                "RO" -> "https://testpay.ggtopup.com/compact/redirect?region=RO"
                "RU" -> "https://testpay.garena.ru/compact/redirect?"
                "SA" -> "https://testpay.pagostore.com/compact/redirect?region=SA"
                "SD" -> "https://testpay.shop2game.com/compact/redirect?region=SD"
                "SG" -> "https://testpay.garena.sg/compact/redirect?"
                "SV" -> "https://testpay.pagostore.com/compact/redirect?region=SV"
                "TH" -> "https://testpay.garena.in.th/compact/redirect?"
                "TN" -> "https://testpay.shop2game.com/compact/redirect?region=TN"
                "TR" -> "https://testpay.ggtopup.com/compact/redirect?region=TR"
                "TW" -> "https://testpay.garena.tw/compact/redirect?"
                "UY" -> "https://testpay.pagostore.com/compact/redirect?region=UY"
                "VN" -> "https://testpay.garena.vn/compact/redirect?"
                else -> DEFAULT_SHOP_URL_TEST
            }
        }
    }

    /**
     * Stays blank unless set. A blank region matches no table entry, so it falls back to the
     * default URL.
     */
    private var region: String = ""
    /**
     * Always appended by build(), so an unset id is sent as "0" rather than omitted.
     */
    private var roleId: Long = 0
    private var serverId: Long = 0
    /**
     * A blank token makes build() omit access_token entirely.
     */
    private var token: String = ""
    /**
     * Defaults to true, so the display parameter is added unless the caller turns it off.
     */
    private var embedded: Boolean = true

    /**
     * Each setter stores its value unchanged and returns this for chaining. Normalisation, such as
     * uppercasing the region, happens only in build().
     */
    fun region(region: String): MShopUrlBuilder {
        this.region = region
        return this
    }

    fun roleId(roleId: Long): MShopUrlBuilder {
        this.roleId = roleId
        return this
    }

    fun serverId(serverId: Long): MShopUrlBuilder {
        this.serverId = serverId
        return this
    }

    fun token(token: String): MShopUrlBuilder {
        this.token = token
        return this
    }

    fun embedded(embedded: Boolean): MShopUrlBuilder {
        this.embedded = embedded
        return this
    }

    /**
     * Reads the environment when it is called, not when the builder is created. Example:
     * region("ph"), serverId(3), roleId(42), no token, in production. The code becomes "PH" and
     * selects the PH production entry. The query then gets app_id, client_type=2,
     * display=embedded_game, msdk_version, app_server_id=3 and app_role_id=42, with no
     * access_token.
     */
    fun build(): String {
        val currentRegion = region.uppercase()
        // Any environment other than PRODUCTION, not just one named test environment, selects the
        // test table.
        val baseUrl: String = if (MSDK.configs.environment == MSDK.Environment.PRODUCTION) {
            getProdMShopUrl(currentRegion)
        } else {
            getTestMShopUrl(currentRegion)
        }

        // buildUpon keeps any query already in the base URL, such as region=AE, so the parameters
        // below are added after it.
        val builder = Uri.parse(baseUrl).buildUpon()

        // MSDK metadata params
        builder.appendQueryParameter("app_id", MetaDataProvider.getAppId())
        builder.appendQueryParameter("client_type", "2")
        // When embedded is false, the display parameter is left out instead of being sent with
        // another value.
        if (embedded) {
            builder.appendQueryParameter("display", "embedded_game")
        }
        builder.appendQueryParameter("msdk_version", "5.11.0")

        // login params
        if (token.isNotEmpty()) {
            // The token is appended only when it is non-empty, so an unset token never produces an
            // empty access_token.
            builder.appendQueryParameter("access_token", token)
        }

        // ingame login params
        builder.appendQueryParameter("app_server_id", serverId.toString())
        // Both ids are appended even when they are zero.
        builder.appendQueryParameter("app_role_id", roleId.toString())
        // Uri.Builder percent-encodes the appended values, so the returned string can be loaded
        // directly.
        return builder.build().toString()
    }
}
