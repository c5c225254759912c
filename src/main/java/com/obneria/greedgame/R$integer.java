/*
 * Maps each integer resource name to its numeric Android resource id; resolving an actual value
 * needs Resources.getInteger with that id.
 */
package com.obneria.greedgame;

public final class R$integer {
    public static int com_vk_sdk_AppId = 2131296261;
    public static int hykb_game_id = 2131296267;
    public static int line_channel_id = 2131296268;
    public static int msdk_application_id = 2131296298;
    public static int tencent_cloud_app_id = 2131296314;
}
