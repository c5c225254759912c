package com.obneria.greedgame;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int app_icon = 2131558400;
        public static int app_icon_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755041;
        public static int facebook_app_id = 2131755106;
        public static int facebook_client_token = 2131755107;
        public static int fb_login_protocol_scheme = 2131755111;
        public static int game_package_name = 2131755113;
        public static int game_services_oauth_client_id = 2131755114;
        public static int game_services_project_id = 2131755115;
        public static int game_view_content_description = 2131755116;

        private string() {
        }
    }

    public static final class integer {
        public static int com_vk_sdk_AppId = 2131361797;

        private integer() {
        }
    }
}
