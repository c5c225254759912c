/*
 * Maps string resource names to their numeric Android resource ids for lookup through Resources.
 * The names cover the app name, policy and agreement links, and client ids, keys and secrets for
 * sign-in and platform services. Only ids are stored here, never the text itself.
 */
package com.obneria.greedgame;

public final class R$string {
    public static int app_name = 2131689505;
    public static int children_privacy_policy_url = 2131689522;
    public static int facebook_app_id = 2131689579;
    public static int facebook_client_token = 2131689580;
    public static int fb_login_protocol_scheme = 2131689584;
    public static int game_package_name = 2131689586;
    public static int game_services_oauth_client_id = 2131689587;
    public static int game_services_project_id = 2131689588;
    public static int game_view_content_description = 2131689589;
    public static int google_client_id = 2131689607;
    public static int hms_client_appid = 2131689611;
    public static int hms_client_cpid = 2131689612;
    public static int msdk_push_beepost_key = 2131689651;
    public static int msdk_variant_property = 2131689652;
    public static int privacy_policy_next_activity = 2131689701;
    public static int privacy_policy_url = 2131689702;
    public static int taptap_client_id = 2131689709;
    public static int taptap_client_token = 2131689710;
    public static int third_party_sdk_disclosure_url = 2131689712;
    public static int tiktok_client_key = 2131689713;
    /**
     * Like every field in this class, this holds a resource id, not the key; the text is read at
     * runtime with Resources.getString.
     */
    public static int twitter_key = 2131689715;
    public static int twitter_secret = 2131689717;
    public static int user_agreement_url = 2131689719;
}
