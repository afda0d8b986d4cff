package com.anythink.sdk.core;

public final class R {
	private R() {
	}

	public static final class color {

		public static int anythink_color_40000000 = 2131100966;
		public static int anythink_color_73000000 = 2131100967;
		public static int anythink_color_99000000 = 2131100968;
		public static int anythink_color_999999 = 2131100969;
		public static int anythink_color__confirm_dialog_continue = 2131100970;
		public static int anythink_color_cccccc = 2131100971;
		public static int anythink_color_confirm_dialog_line = 2131100972;
		public static int anythink_color_cta_text = 2131100973;
		public static int anythink_color_d9ffffff = 2131100974;
		public static int anythink_color_ff000000 = 2131100975;
		public static int anythink_color_red_packet_glod = 2131100976;
		public static int anythink_color_red_packet_glod2 = 2131100977;
		public static int anythink_color_reload_button = 2131100978;
		public static int anythink_color_spread = 2131100979;
		public static int anythink_dailog_background_color = 2131100980;
		public static int anythink_splash_cta_color_single = 2131101000;
		public static int anythink_splash_background_color = 2131100999;

		private color() {
		}
	}

	public static final class drawable {
		public static int anythink_browser_close_icon = 2131231749;
		public static int anythink_browser_left_icon = 2131231750;
		public static int anythink_core_blue_corner_button_bg = 2131231751;
		public static int anythink_core_icon_close = 2131231752;
		public static int anythink_core_loading = 2131231753;
		public static int anythink_core_warn_icon = 2131231754;
		public static int anythink_interstitial_loading_default = 2131231837;
		public static int anythink_myoffer_ad_logo_default = 2131231838;
		public static int anythink_myoffer_arrow_down_v2 = 2131231839;
		public static int anythink_myoffer_base_close_icon = 2131231840;
		public static int anythink_myoffer_bg_banner = 2131231841;
		public static int anythink_myoffer_bg_banner_native = 2131231842;
		public static int anythink_myoffer_bg_btn_cta_banner_radius_24 = 2131231843;
		public static int anythink_myoffer_bg_circle_white = 2131231844;
		public static int anythink_myoffer_bg_feedback_button = 2131231845;
		public static int anythink_myoffer_bg_shake_thumb_hint = 2131231846;
		public static int anythink_myoffer_close_icon = 2131231847;
		public static int anythink_myoffer_feedback_icon = 2131231848;
		public static int anythink_myoffer_finger_white_v1 = 2131231849;
		public static int anythink_myoffer_half_screen_bg_feedback_normal = 2131231850;
		public static int anythink_myoffer_half_screen_bg_feedback_pressed = 2131231851;
		public static int anythink_myoffer_invalid_button_shape = 2131231852;
		public static int anythink_myoffer_left_white_arrow = 2131231853;
		public static int anythink_myoffer_native_bg_desc = 2131231854;
		public static int anythink_myoffer_panel_textview_banner = 2131231855;
		public static int anythink_myoffer_shake_icon = 2131231856;
		public static int anythink_myoffer_splash_ad_label_bg = 2131231857;
		public static int anythink_myoffer_splash_bg_info = 2131231858;
		public static int anythink_myoffer_splash_bg_rectangle_btn_cta_asseblem = 2131231859;
		public static int anythink_myoffer_splash_bg_skip = 2131231860;
		public static int anythink_myoffer_video_mute_icon = 2131231861;
		public static int anythink_myoffer_video_mute_v2 = 2131231862;
		public static int anythink_myoffer_video_no_mute_v2 = 2131231863;
		public static int anythink_player_view_placeholder_icon = 2131231864;

		private drawable() {
		}
	}

	public static final class layout {
		public static int anythink_base_myoffer_media_ad_view = 2131558978;
		public static int anythink_interstitial_loading_layout = 2131559009;
		public static int anythink_myoffer_banner_ad_layout_template = 2131559010;
		public static int anythink_myoffer_banner_native_ad_layout_300x250 = 2131559011;
		public static int anythink_myoffer_banner_native_ad_layout_320x50 = 2131559012;
		public static int anythink_myoffer_banner_native_ad_layout_320x90 = 2131559013;
		public static int anythink_myoffer_banner_native_ad_layout_728x90 = 2131559014;
		public static int anythink_myoffer_banner_native_ad_layout_no_main_res_320x90 = 2131559015;
		public static int anythink_myoffer_feedback_button = 2131559016;
		public static int anythink_myoffer_half_screen_empty_info = 2131559017;
		public static int anythink_myoffer_half_screen_horizontal = 2131559018;
		public static int anythink_myoffer_half_screen_vertical = 2131559019;
		public static int anythink_myoffer_include_4_element = 2131559020;
		public static int anythink_myoffer_include_4_element_banner = 2131559021;
		public static int anythink_myoffer_include_4_element_with_feedback = 2131559022;
		public static int anythink_myoffer_include_guide2click_container = 2131559023;
		public static int anythink_myoffer_include_guide2click_mask = 2131559024;
		public static int anythink_myoffer_include_invalid_button = 2131559025;
		public static int anythink_myoffer_include_splash_ad_layout_ad_label = 2131559026;
		public static int anythink_myoffer_include_splash_ad_layout_skip_area = 2131559027;
		public static int anythink_myoffer_media_ad_view = 2131559028;
		public static int anythink_myoffer_panel_view_bottom_banner = 2131559029;
		public static int anythink_myoffer_panel_view_bottom_banner_without_icon = 2131559030;
		public static int anythink_myoffer_panel_view_empty_info = 2131559031;
		public static int anythink_myoffer_panel_view_endcard_horizontal_portrait = 2131559032;
		public static int anythink_myoffer_panel_view_endcard_landscape = 2131559033;
		public static int anythink_myoffer_panel_view_endcard_landscape_without_icon = 2131559034;
		public static int anythink_myoffer_panel_view_endcard_portrait_without_icon = 2131559035;
		public static int anythink_myoffer_panel_view_endcard_vertical_portrait = 2131559036;
		public static int anythink_myoffer_panel_view_full_screen_empty_info = 2131559037;
		public static int anythink_myoffer_panel_view_horizontal = 2131559038;
		public static int anythink_myoffer_panel_view_horizontal_without_icon = 2131559039;
		public static int anythink_myoffer_panel_view_letter = 2131559040;
		public static int anythink_myoffer_panel_view_vertical = 2131559041;
		public static int anythink_myoffer_panel_view_vertical_without_icon = 2131559042;
		public static int anythink_myoffer_simple_guide_to_click_cta = 2131559043;
		public static int anythink_myoffer_splash_ad_layout_asseblem_vertical_land = 2131559044;
		public static int anythink_myoffer_splash_ad_layout_asseblem_vertical_port = 2131559045;
		public static int anythink_myoffer_template_left_image = 2131559046;
		public static int anythink_myoffer_template_left_text = 2131559047;
		public static int anythink_myoffer_template_text_float = 2131559048;
		public static int anythink_myoffer_template_top_image = 2131559049;
		public static int anythink_myoffer_template_top_text = 2131559050;
		public static int anythink_myoffer_thirdparty_full_screen = 2131559051;
		public static int anythink_privace_policy_layout = 2131559052;
		public static int anythink_web_load_fail_refresh = 2131559053;

		private layout() {
		}
	}

	public static final class style {
		public static int anythink_myoffer_banner_privacy_text_style = 2131952932;
		public static int anythink_myoffer_half_screen = 2131952933;
		public static int anythink_myoffer_half_screen_fit_by_o = 2131952934;
		public static int anythink_myoffer_single_line = 2131952935;
		public static int anythink_myoffer_single_line_nofontpadding = 2131952936;
		public static int anythink_style_full_screen_translucent_dialog = 2131952937;
		public static int anythink_system_dialog = 2131952938;

		private style() {
		}
	}

	public static final class dimen {
		public static int anythink_myoffer_ad_choice_margin_bottom = 2131166870;
		public static int anythink_myoffer_ad_choice_margin_right = 2131166871;
		public static int anythink_myoffer_ad_choice_margin_right_media_view = 2131166872;
		public static int anythink_myoffer_banner_ad_logo_height = 2131166873;
		public static int anythink_myoffer_banner_ad_logo_height_l = 2131166874;
		public static int anythink_myoffer_banner_ad_logo_height_s = 2131166875;
		public static int anythink_myoffer_banner_ad_logo_height_xs = 2131166876;
		public static int anythink_myoffer_banner_ad_logo_width = 2131166877;
		public static int anythink_myoffer_banner_ad_logo_width_l = 2131166878;
		public static int anythink_myoffer_banner_ad_logo_width_s = 2131166879;
		public static int anythink_myoffer_banner_ad_logo_width_xs = 2131166880;
		public static int anythink_myoffer_half_screen_button_size = 2131166881;
		public static int anythink_myoffer_half_screen_desc_size_landscape = 2131166882;
		public static int anythink_myoffer_half_screen_desc_size_portrait = 2131166883;
		public static int anythink_myoffer_half_screen_feedback_button_padding_left_right = 2131166884;
		public static int anythink_myoffer_half_screen_feedback_button_padding_top_bottom = 2131166885;
		public static int anythink_myoffer_half_screen_icon_size = 2131166886;
		public static int anythink_myoffer_half_screen_title_size_landscape = 2131166887;
		public static int anythink_myoffer_half_screen_title_size_portrait = 2131166888;
		public static int anythink_myoffer_landscape_banner_cta_max_width = 2131166889;
		public static int anythink_myoffer_landscape_banner_cta_padding_horizontal = 2131166890;
		public static int anythink_myoffer_normal_ad_logo_height = 2131166891;
		public static int anythink_myoffer_normal_ad_logo_width = 2131166892;
		public static int anythink_myoffer_panel_text_size_large = 2131166893;
		public static int anythink_myoffer_panel_text_size_middle = 2131166894;
		public static int anythink_myoffer_panel_text_size_small = 2131166895;
		public static int anythink_myoffer_splash_cta_height = 2131166896;
		public static int anythink_myoffer_splash_cta_padding_horizontal = 2131166897;
		public static int anythink_myoffer_splash_cta_padding_horizontal_v2 = 2131166898;
		public static int anythink_myoffer_splash_cta_text_size = 2131166899;
		public static int anythink_myoffer_spread_max_distance_large = 2131166900;
		public static int anythink_myoffer_spread_max_distance_normal = 2131166901;
		public static int anythink_myoffer_template_margin_bottom = 2131166902;
        public static int anythink_myoffer_template_margin_white = 2131166903;

		private dimen() {
		}
	}

	public static final class string {
		public static int anythink_adx_sdk_check_tips_confirm = 2131886817;
		public static int anythink_adx_sdk_check_tips_miss_adapter = 2131886818;
		public static int anythink_adx_sdk_check_tips_miss_sdk = 2131886819;
		public static int anythink_adx_sdk_check_tips_title = 2131886820;
		public static int anythink_basead_ad_text = 2131886821;
		public static int anythink_basead_click_empty = 2131886822;
		public static int anythink_click_to_get_reward = 2131886823;
		public static int anythink_interstitial_text_loading_default = 2131887012;
		public static int anythink_interstitial_text_next_play = 2131887013;
		public static int anythink_location_allow = 2131887014;
		public static int anythink_location_ask_title = 2131887015;
		public static int anythink_location_deny = 2131887016;
		public static int anythink_myoffer_cta_install_now = 2131887017;
		public static int anythink_myoffer_cta_learn_more = 2131887018;
		public static int anythink_myoffer_intercept_web_file_download = 2131887019;
		public static int anythink_myoffer_panel_funtion = 2131887020;
		public static int anythink_myoffer_panel_permission = 2131887021;
		public static int anythink_myoffer_panel_privacy = 2131887022;
		public static int anythink_myoffer_panel_version = 2131887023;
		public static int anythink_myoffer_shake_full_title = 2131887024;
		public static int anythink_myoffer_shake_full_title_download_type = 2131887025;
		public static int anythink_myoffer_splash_skip_text = 2131887026;
		public static int anythink_reward_in_close = 2131887027;
		public static int anythink_reward_none_for_click = 2131887028;
		public static int anythink_splash_ad_container_error = 2131887029;
		public static int anythink_splash_mix_inter_will_close = 2131887030;
		public static int anythink_web_download_file_cancel = 2131887031;
		public static int anythink_web_download_file_confirm = 2131887032;
		public static int anythink_web_download_file_confirm_title = 2131887033;
		public static int anythink_web_land_page_dialog_stay = 2131887034;
		public static int anythink_web_land_page_dialog_title = 2131887035;
		public static int anythink_web_land_page_dialog_yes = 2131887036;
		public static int anythink_web_load_fail_hint = 2131887037;
		public static int anythink_web_load_fail_refresh = 2131887038;

		private string() {
		}
	}

	public static final class id {

		public static int anythink_gdpr_btn_area = 2131363378;
		public static int anythink_interstitial_iv_loading = 2131363379;
		public static int anythink_interstitial_tv_loading = 2131363380;
		public static int anythink_ll_title_desc = 2131363381;
		public static int anythink_myoffer_ad_lable = 2131363382;
		public static int anythink_myoffer_ad_local_logo = 2131363383;
		public static int anythink_myoffer_ad_logo = 2131363384;
		public static int anythink_myoffer_ad_logo_container = 2131363385;
		public static int anythink_myoffer_banner_ad_desc = 2131363386;
		public static int anythink_myoffer_banner_ad_from = 2131363387;
		public static int anythink_myoffer_banner_ad_install_btn = 2131363388;
		public static int anythink_myoffer_banner_ad_logo_container = 2131363389;
		public static int anythink_myoffer_banner_ad_title = 2131363390;
		public static int anythink_myoffer_banner_center_line = 2131363391;
		public static int anythink_myoffer_banner_center_line2 = 2131363392;
		public static int anythink_myoffer_banner_close = 2131363393;
		public static int anythink_myoffer_banner_desc = 2131363394;
		public static int anythink_myoffer_banner_icon = 2131363395;
		public static int anythink_myoffer_banner_icon_container = 2131363396;
		public static int anythink_myoffer_banner_root = 2131363397;
		public static int anythink_myoffer_banner_self_ad_logo = 2131363398;
		public static int anythink_myoffer_banner_self_ad_logo_label = 2131363399;
		public static int anythink_myoffer_banner_template_view = 2131363400;
		public static int anythink_myoffer_banner_view_id = 2131363401;
		public static int anythink_myoffer_btn_close_id = 2131363402;
		public static int anythink_myoffer_btn_close_shade_id = 2131363403;
		public static int anythink_myoffer_btn_mute_id = 2131363404;
		public static int anythink_myoffer_button_group = 2131363405;
		public static int anythink_myoffer_center_line1 = 2131363406;
		public static int anythink_myoffer_center_line2 = 2131363407;
		public static int anythink_myoffer_count_down_view_id = 2131363408;
		public static int anythink_myoffer_feedback_ll_id = 2131363409;
		public static int anythink_myoffer_fl_invalid_btn = 2131363410;
		public static int anythink_myoffer_four_element_container = 2131363411;
		public static int anythink_myoffer_four_element_container_subinfo = 2131363412;
		public static int anythink_myoffer_function_manage = 2131363413;
		public static int anythink_myoffer_guide2click_container = 2131363414;
		public static int anythink_myoffer_guide2click_mask = 2131363415;
		public static int anythink_myoffer_guide_to_click_finger = 2131363416;
		public static int anythink_myoffer_include_4_element = 2131363417;
		public static int anythink_myoffer_invalid_btn = 2131363418;
		public static int anythink_myoffer_iv_banner_icon = 2131363419;
		public static int anythink_myoffer_ll_ad_mute = 2131363420;
		public static int anythink_myoffer_ll_title_desc_container = 2131363421;
		public static int anythink_myoffer_ll_top_content = 2131363422;
		public static int anythink_myoffer_main_resouce_container = 2131363423;
		public static int anythink_myoffer_media_ad_bg_blur = 2131363424;
		public static int anythink_myoffer_media_ad_container = 2131363425;
		public static int anythink_myoffer_media_ad_cta = 2131363426;
		public static int anythink_myoffer_media_ad_cta_container = 2131363427;
		public static int anythink_myoffer_media_ad_icon = 2131363428;
		public static int anythink_myoffer_media_ad_main_image = 2131363429;
		public static int anythink_myoffer_media_ad_main_image_container = 2131363430;
		public static int anythink_myoffer_panel_cta_layout = 2131363431;
		public static int anythink_myoffer_panel_view_blank = 2131363432;
		public static int anythink_myoffer_permission_manage = 2131363433;
		public static int anythink_myoffer_player_view_cover_icon_id = 2131363434;
		public static int anythink_myoffer_player_view_cover_img_id = 2131363435;
		public static int anythink_myoffer_player_view_id = 2131363436;
		public static int anythink_myoffer_player_view_progress_bar_id = 2131363437;
		public static int anythink_myoffer_privacy_agreement = 2131363438;
		public static int anythink_myoffer_publisher_name = 2131363439;
		public static int anythink_myoffer_rl = 2131363440;
		public static int anythink_myoffer_rl_root = 2131363441;
		public static int anythink_myoffer_rl_title = 2131363442;
		public static int anythink_myoffer_splash_ad_bottom_container = 2131363443;
		public static int anythink_myoffer_splash_ad_content_image_area = 2131363444;
		public static int anythink_myoffer_splash_ad_cta_layout = 2131363445;
		public static int anythink_myoffer_splash_ad_lable = 2131363446;
		public static int anythink_myoffer_splash_ad_lable_area = 2131363447;
		public static int anythink_myoffer_splash_ad_title = 2131363448;
		public static int anythink_myoffer_splash_bg = 2131363449;
		public static int anythink_myoffer_splash_desc = 2131363450;
		public static int anythink_myoffer_splash_icon = 2131363451;
		public static int anythink_myoffer_splash_skip = 2131363452;
		public static int anythink_myoffer_splash_skip_area = 2131363453;
		public static int anythink_myoffer_splash_skip_shade_area = 2131363454;
		public static int anythink_myoffer_template_bg_desc = 2131363455;
		public static int anythink_myoffer_title_desc = 2131363456;
		public static int anythink_myoffer_tv_banner_desc = 2131363457;
		public static int anythink_myoffer_tv_banner_title = 2131363458;
		public static int anythink_myoffer_tv_reward_tip = 2131363459;
		public static int anythink_myoffer_version_name = 2131363460;
		public static int anythink_myoffer_wave_anim_image = 2131363461;
		public static int anythink_myoffer_wave_anim_image2 = 2131363462;
		public static int anythink_policy_agree_view = 2131363463;
		public static int anythink_policy_content_view = 2131363464;
		public static int anythink_policy_loading_view = 2131363465;
		public static int anythink_policy_reject_view = 2131363466;
		public static int anythink_policy_webview_area = 2131363467;
		public static int anythink_tips = 2131363468;
		public static int anythink_tips_area = 2131363469;
		public static int anythink_web_load_fail_refresh = 2131363470;
		public static int anythink_base_media_view_content = 2131363281;
		public static int anythink_base_media_ad_close = 2131363280;

		private id() {
		}
	}
}
