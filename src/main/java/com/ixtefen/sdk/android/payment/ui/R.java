package com.ixtefen.sdk.android.payment.ui;

public final class R {
    private R() {}

    public static final class color {
        public static int picker_header_text_color = 2131100253;
        public static int picker_sub_text_color = 2131100254;

        private color() {}
    }

    public static final class drawable {
        public static int msdk_blue_btn = 2131230901;
        public static int msdk_icon_promo = 2131230902;
        public static int msdk_payment_icon = 2131230903;
        public static int msdk_picker_corner = 2131230904;

        private drawable() {}
    }

    public static final class id {
        public static int currency_amount = 2131296408;
        public static int currency_amount_button = 2131296409;
        public static int item_place_holder = 2131296502;
        public static int picker_header_text = 2131296607;
        public static int picker_item_desc = 2131296608;
        public static int picker_item_icon = 2131296609;
        public static int picker_item_list = 2131296610;
        public static int progress_view = 2131296619;
        public static int promotionTextIcon = 2131296620;
        public static int retry_btn = 2131296625;

        private id() {}
    }

    public static final class layout {
        public static int activity_denomination = 2131492893;
        public static int msdk_picker_denomination_item_view = 2131492940;
        public static int msdk_picker_view = 2131492941;

        private layout() {}
    }
}
