package com.calsanex.libs.toponAndAdmob;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ad_dialog = 2131230839;
        public static int btn_close = 2131231017;
        public static int nad = 2131231588;
        public static int shape_btn = 2131231865;
    }

    public static final class id {
        private id() {}
        public static int ad_advertiser = 2131361870;
        public static int ad_app_icon = 2131361871;
        public static int ad_body = 2131361872;
        public static int ad_call_to_action = 2131361873;
        public static int ad_headline = 2131361874;
        public static int ad_media = 2131361875;
        public static int ad_price = 2131361877;
        public static int ad_stars = 2131361878;
        public static int ad_store = 2131361879;
        public static int btn_above = 2131362019;
        public static int dialog_close = 2131362111;
        public static int innerLayout = 2131362329;
        public static int oo_title = 2131362910;
        public static int wheelview = 2131363648;
        public static int xxxlayout = 2131363661;
    }

    public static final class layout {
        private layout() {}
        public static int age_diaolg = 2131558431;
        public static int fragment_native_ad = 2131558673;
        public static int native_ad = 2131558821;
    }

    public static final class string {
        private string() {}
        public static int anythink_cm_segment_process_bar_hint_text = 2131886119;
        public static int anythink_cm_segment_process_bar_hint_text_lite = 2131886120;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 2131951628;
        public static int AppTheme_AdAttribution = 2131951629;
    }

    public static final class xml {
        private xml() {}
        public static int network_security_config = 2132082693;
    }
}
