package com.ixtefen.gmsdkunity;

/**
 * Resource ids of the library.
 **/
public final class R {
    private R() {

    }

    public static final class integer {
        private integer() {

        }

        public static int com_vk_sdk_AppId = 2131361797;
    }

    public static final class layout {
        private layout() {

        }

        public static int activity_test = 2131492894;
    }

    public static final class id {
        private id() {

        }

        public static int logout = 2131296518;
        public static int test_login_email = 2131296715;
        public static int test_login_line = 2131296716;
        public static int test_login_pgs = 2131296717;
        public static int test_login_vk = 2131296718;
        public static int test_login_x = 2131296719;

    }

    public static final class xml {
        private xml() {

        }

        public static int authenticator = 2131951618;
        public static int filepaths = 2131951619;
    }

    public static final class string {
        private string() {

        }

        public static int app_name = 2131755041;
        public static int facebook_app_id = 2131755106;
        public static int facebook_client_token = 2131755107;
        public static int fb_login_protocol_scheme = 2131755111;
        public static int game_package_name = 2131755113;
        public static int game_services_oauth_client_id = 2131755114;
        public static int game_services_project_id = 2131755115;
        public static int google_client_id = 2131755120;
        public static int hms_client_cpid = 2131755125;
        public static int hms_client_appid = 2131755124;
        public static int tiktok_client_key = 2131755212;
    }
}
