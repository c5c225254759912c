package com.ixtefen.sdk.android.share.core;

public final class R {
    private R() {}

    public static final class drawable {
        public static int share_close = 2131230928;
        public static int share_dialog_bg = 2131230929;
        public static int share_send_button_bg = 2131230930;
        public static int video_pause_button = 2131230941;
        public static int video_play_button = 2131230942;
        public static int video_seek_bar_progress = 2131230943;
        public static int video_seek_bar_thumb = 2131230944;

        private drawable() {}
    }

    public static final class id {
        public static int avatar = 2131296341;
        public static int closeButton = 2131296386;
        public static int current_time = 2131296410;
        public static int displayName = 2131296434;
        public static int divider = 2131296436;
        public static int logo = 2131296517;
        public static int play_button = 2131296612;
        public static int progress = 2131296615;
        public static int remainingCharCount = 2131296624;
        public static int sendButton = 2131296656;
        public static int shareContent = 2131296657;
        public static int shareImage = 2131296658;
        public static int shareVideoLayout = 2131296659;
        public static int total_time = 2131296745;
        public static int userName = 2131296764;

        private id() {}
    }

    public static final class layout {
        public static int layout_share_dialog = 2131492919;
        public static int layout_video_control = 2131492920;

        private layout() {}
    }
}
