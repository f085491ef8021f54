/*
 * Provides named integer constants, grouped under the nested Color class, so that other code can
 * refer to a value by field name instead of by a raw number. Each field is a static final int set
 * from a literal, which makes it a compile-time constant. The compiler copies such a constant into
 * every class that reads it, so a changed value only reaches a caller once that caller is
 * recompiled. Reading one of these fields also does not trigger initialization of AppResources or
 * Color at run time.
 */
package com.jalrono.lib.social;

/**
 * The outer class is final and has no members except the nested Color class, so it serves only as
 * a namespace, referenced as AppResources.Color.name.
 */
public final class AppResources {

    /**
     * The nested class is static, so its fields can be read without any AppResources instance.
     * Every field here is public, static, final and of type int, with no logic attached.
     */
    public static final class Color {
        /**
         * The values are not in the same order as the names. For example,
         * abc_input_method_navigation_guard below holds a much lower number than its neighbours.
         * Callers should therefore look each value up by its field name, and should not compute
         * one constant from another or assume the values are sorted.
         */
        public static final int abc_background_cache_hint_selector_material_dark = 2131755414;
        public static final int abc_background_cache_hint_selector_material_light = 2131755415;
        public static final int abc_btn_colored_borderless_text_material = 2131755416;
        public static final int abc_btn_colored_text_material = 2131755417;
        public static final int abc_color_highlight_material = 2131755418;
        public static final int abc_hint_foreground_material_dark = 2131755419;
        public static final int abc_hint_foreground_material_light = 2131755420;
        /**
         * This value sits far below the values of the surrounding abc_ fields, which shows that
         * alphabetical position says nothing about numeric size.
         */
        public static final int abc_input_method_navigation_guard = 2131755009;
        public static final int abc_primary_text_disable_only_material_dark = 2131755421;
        public static final int abc_primary_text_disable_only_material_light = 2131755422;
        public static final int abc_primary_text_material_dark = 2131755423;
        public static final int abc_primary_text_material_light = 2131755424;
        /**
         * The base name and its _normal, _pressed and _selected variants are four independent
         * constants. The base field comes from the higher run of values, and the three variants
         * come from the lower one.
         */
        public static final int abc_search_url_text = 2131755425;
        public static final int abc_search_url_text_normal = 2131755010;
        public static final int abc_search_url_text_pressed = 2131755011;
        public static final int abc_search_url_text_selected = 2131755012;
        public static final int abc_secondary_text_material_dark = 2131755426;
        public static final int abc_secondary_text_material_light = 2131755427;
        public static final int abc_tint_btn_checkable = 2131755428;
        public static final int abc_tint_default = 2131755429;
        public static final int abc_tint_edittext = 2131755430;
        public static final int abc_tint_seek_thumb = 2131755431;
        public static final int abc_tint_spinner = 2131755432;
        public static final int abc_tint_switch_thumb = 2131755433;
        public static final int abc_tint_switch_track = 2131755434;
        public static final int about_button_text_color = 2131755013;
        public static final int about_gray_darker = 2131755014;
        public static final int about_route_background = 2131755015;
        public static final int accent_material_dark = 2131755016;
        public static final int accent_material_light = 2131755017;
        public static final int app_blue = 2131755022;
        public static final int app_blue_bright = 2131755023;
        public static final int app_blue_bright_translucent = 2131755024;
        public static final int app_blue_translucent = 2131755025;
        public static final int app_card_background_color = 2131755027;
        public static final int app_screen_background_color = 2131755034;
        public static final int app_text_dark_black_color = 2131755035;
        public static final int app_text_light_black_color = 2131755036;
        public static final int background_actionbar = 2131755043;
        public static final int background_floating_material_dark = 2131755044;
        public static final int background_floating_material_light = 2131755045;
        public static final int background_material_dark = 2131755046;
        public static final int background_material_light = 2131755047;
        public static final int bg_sort_radio_checked = 2131755049;
        public static final int bg_sort_radio_unchecked = 2131755050;
        public static final int black = 2131755051;
        public static final int black_translucent = 2131755052;
        public static final int blue = 2131755053;
        public static final int blue_light = 2131755054;
        public static final int bright_foreground_disabled_material_dark = 2131755056;
        public static final int bright_foreground_disabled_material_light = 2131755057;
        public static final int bright_foreground_inverse_material_dark = 2131755058;
        public static final int bright_foreground_inverse_material_light = 2131755059;
        public static final int bright_foreground_material_dark = 2131755060;
        public static final int bright_foreground_material_light = 2131755061;
        public static final int button_material_dark = 2131755067;
        public static final int button_material_light = 2131755068;
        public static final int cab_yellow = 2131755070;
        public static final int calendar_active_month_bg = 2131755071;
        public static final int calendar_bg = 2131755072;
        public static final int calendar_divider = 2131755073;
        public static final int calendar_highlighted_day_bg = 2131755074;
        public static final int calendar_inactive_month_bg = 2131755075;
        public static final int calendar_selected_day_bg = 2131755076;
        public static final int calendar_selected_range_bg = 2131755077;
        public static final int calendar_text_active = 2131755078;
        public static final int calendar_text_highlighted = 2131755079;
        public static final int calendar_text_inactive = 2131755080;
        public static final int calendar_text_selected = 2131755081;
        public static final int calendar_text_selector = 2131755435;
        public static final int calendar_text_unselectable = 2131755082;
        public static final int cardview_dark_background = 2131755084;
        public static final int cardview_light_background = 2131755085;
        public static final int cardview_shadow_end_color = 2131755086;
        public static final int cardview_shadow_start_color = 2131755087;
        public static final int cmp_app_blue = 2131755095;
        public static final int cmp_app_blue_bright = 2131755096;
        public static final int cmp_cal_blue = 2131755097;
        public static final int cmp_cal_green = 2131755098;
        public static final int cmp_cal_red = 2131755099;
        public static final int cmp_cal_yellow = 2131755100;
        public static final int cmp_gray_dark = 2131755101;
        public static final int cmp_gray_light = 2131755102;
        public static final int cmp_gray_medium = 2131755103;
        public static final int cmp_transparent = 2131755104;
        public static final int cmp_white_translucent = 2131755105;
        public static final int color_preloader_center = 2131755107;
        public static final int color_preloader_end = 2131755108;
        public static final int color_preloader_start = 2131755109;
        /**
         * The com_facebook_ prefix is only part of the field names, as they stand. These are still
         * plain ints, and reading them does not touch any code outside this class.
         */
        public static final int com_facebook_blue = 2131755112;
        public static final int com_facebook_button_background_color = 2131755113;
        public static final int com_facebook_button_background_color_disabled = 2131755114;
        public static final int com_facebook_button_background_color_focused = 2131755115;
        public static final int com_facebook_button_background_color_focused_disabled = 2131755116;
        public static final int com_facebook_button_background_color_pressed = 2131755117;
        public static final int com_facebook_button_background_color_selected = 2131755118;
        public static final int com_facebook_button_border_color_focused = 2131755119;
        public static final int com_facebook_button_login_background_color = 2131755120;
        public static final int com_facebook_button_login_silver_background_color = 2131755121;
        public static final int com_facebook_button_login_silver_background_color_pressed = 2131755122;
        public static final int com_facebook_button_send_background_color = 2131755123;
        public static final int com_facebook_button_send_background_color_pressed = 2131755124;
        public static final int com_facebook_button_text_color = 2131755436;
        public static final int com_facebook_device_auth_text = 2131755125;
        public static final int com_facebook_likeboxcountview_border_color = 2131755126;
        public static final int com_facebook_likeboxcountview_text_color = 2131755127;
        public static final int com_facebook_likeview_text_color = 2131755128;
        public static final int com_facebook_messenger_blue = 2131755129;
        public static final int com_facebook_send_button_text_color = 2131755437;
        public static final int com_facebook_share_button_text_color = 2131755130;
        public static final int com_smart_login_code = 2131755131;
        public static final int com_truecaller_truebutton_background = 2131755132;
        /**
         * As with abc_search_url_text, the base field here and its _default, _disabled, _focused
         * and _pressed variants hold unrelated values. Because of this, no variant can be derived
         * from the base field by an offset.
         */
        public static final int common_google_signin_btn_text_dark = 2131755438;
        public static final int common_google_signin_btn_text_dark_default = 2131755133;
        public static final int common_google_signin_btn_text_dark_disabled = 2131755134;
        public static final int common_google_signin_btn_text_dark_focused = 2131755135;
        public static final int common_google_signin_btn_text_dark_pressed = 2131755136;
        public static final int common_google_signin_btn_text_light = 2131755439;
        public static final int common_google_signin_btn_text_light_default = 2131755137;
        public static final int common_google_signin_btn_text_light_disabled = 2131755138;
        public static final int common_google_signin_btn_text_light_focused = 2131755139;
        public static final int common_google_signin_btn_text_light_pressed = 2131755140;
        public static final int dark_text_color = 2131755146;
        public static final int default_circle_indicator_fill_color = 2131755148;
        public static final int default_circle_indicator_page_color = 2131755149;
        public static final int default_circle_indicator_stroke_color = 2131755150;
        public static final int default_line_indicator_selected_color = 2131755151;
        public static final int default_line_indicator_unselected_color = 2131755152;
        public static final int default_title_indicator_footer_color = 2131755153;
        public static final int default_title_indicator_selected_color = 2131755154;
        public static final int default_title_indicator_text_color = 2131755155;
        public static final int default_underline_indicator_selected_color = 2131755156;
        public static final int design_bottom_navigation_shadow_color = 2131755158;
        public static final int design_error = 2131755440;
        public static final int design_fab_shadow_end_color = 2131755159;
        public static final int design_fab_shadow_mid_color = 2131755160;
        public static final int design_fab_shadow_start_color = 2131755161;
        public static final int design_fab_stroke_end_inner_color = 2131755162;
        public static final int design_fab_stroke_end_outer_color = 2131755163;
        public static final int design_fab_stroke_top_inner_color = 2131755164;
        public static final int design_fab_stroke_top_outer_color = 2131755165;
        public static final int design_snackbar_background_color = 2131755166;
        public static final int design_textinput_error_color_dark = 2131755167;
        public static final int design_textinput_error_color_light = 2131755168;
        public static final int design_tint_password_toggle = 2131755441;
        public static final int detail_dark_bold = 2131755169;
        public static final int detail_normal_black = 2131755170;
        public static final int dim_foreground_disabled_material_dark = 2131755171;
        public static final int dim_foreground_disabled_material_light = 2131755172;
        public static final int dim_foreground_material_dark = 2131755173;
        public static final int dim_foreground_material_light = 2131755174;
        public static final int divider_color = 2131755178;
        public static final int ecoBussRadioNormal = 2131755182;
        public static final int ecoBussRadioSelected = 2131755183;
        public static final int fb_blue = 2131755189;
        public static final int foreground_material_dark = 2131755191;
        public static final int foreground_material_light = 2131755192;
        public static final int fragement_header_color = 2131755194;
        public static final int fragement_light_header_color = 2131755195;
        public static final int gray_dark = 2131755197;
        public static final int gray_darker = 2131755198;
        public static final int gray_light = 2131755201;
        public static final int gray_light_2 = 2131755202;
        public static final int gray_lighter_1 = 2131755204;
        public static final int gray_medium = 2131755206;
        public static final int gray_medium_dark = 2131755208;
        public static final int gray_medium_light = 2131755209;
        public static final int green_claim = 2131755213;
        public static final int grid_state_focused = 2131755223;
        public static final int grid_state_pressed = 2131755224;
        public static final int highlighted_text_material_dark = 2131755226;
        public static final int highlighted_text_material_light = 2131755227;
        public static final int hint_color = 2131755228;
        public static final int ixi_orange = 2131755280;
        public static final int ixi_orange_dark = 2131755281;
        public static final int ixi_orange_light = 2131755282;
        public static final int light_grey = 2131755290;
        public static final int material_blue_grey_800 = 2131755294;
        public static final int material_blue_grey_900 = 2131755295;
        public static final int material_blue_grey_950 = 2131755296;
        public static final int material_deep_teal_200 = 2131755297;
        public static final int material_deep_teal_500 = 2131755298;
        public static final int material_grey_100 = 2131755299;
        public static final int material_grey_300 = 2131755300;
        public static final int material_grey_50 = 2131755301;
        public static final int material_grey_600 = 2131755302;
        public static final int material_grey_800 = 2131755303;
        public static final int material_grey_850 = 2131755304;
        public static final int material_grey_900 = 2131755305;
        /**
         * This value is lower than the value of any field near it in name order, which is another
         * reason not to rely on ordering.
         */
        public static final int notification_action_color_filter = 2131755008;
        public static final int notification_icon_bg_color = 2131755311;
        public static final int notification_material_background_media_default_color = 2131755312;
        public static final int price_blue = 2131755323;
        public static final int primary_dark_material_dark = 2131755324;
        public static final int primary_dark_material_light = 2131755325;
        public static final int primary_material_dark = 2131755326;
        public static final int primary_material_light = 2131755327;
        public static final int primary_text_default_material_dark = 2131755328;
        public static final int primary_text_default_material_light = 2131755329;
        public static final int primary_text_disabled_material_dark = 2131755330;
        public static final int primary_text_disabled_material_light = 2131755331;
        public static final int radio_background_selected = 2131755335;
        /**
         * rating_1 through rating_5 happen to hold consecutive values. Code that maps a rating
         * number to a field should still name each field explicitly, for example through a switch.
         * Arithmetic such as rating_1 + n - 1 would silently pick the wrong field if any one of
         * these literals were edited.
         */
        public static final int rating_1 = 2131755336;
        public static final int rating_2 = 2131755337;
        public static final int rating_3 = 2131755338;
        public static final int rating_4 = 2131755339;
        public static final int rating_5 = 2131755340;
        public static final int rating_background = 2131755341;
        public static final int rating_background_translucent = 2131755342;
        public static final int rating_green = 2131755343;
        public static final int red = 2131755345;
        public static final int ripple_material_dark = 2131755351;
        public static final int ripple_material_light = 2131755352;
        public static final int secondary_text_default_material_dark = 2131755357;
        public static final int secondary_text_default_material_light = 2131755358;
        public static final int secondary_text_disabled_material_dark = 2131755359;
        public static final int secondary_text_disabled_material_light = 2131755360;
        public static final int standard_bg_dull_white = 2131755362;
        public static final int switch_thumb_disabled_material_dark = 2131755363;
        public static final int switch_thumb_disabled_material_light = 2131755364;
        public static final int switch_thumb_material_dark = 2131755442;
        public static final int switch_thumb_material_light = 2131755443;
        public static final int switch_thumb_normal_material_dark = 2131755365;
        public static final int switch_thumb_normal_material_light = 2131755366;
        public static final int text_gray = 2131755367;
        public static final int text_light = 2131755368;
        public static final int text_medium = 2131755369;
        public static final int translucent_background = 2131755385;
        public static final int transparent_background = 2131755386;
        public static final int trustyou_green = 2131755390;
        public static final int trustyou_red = 2131755391;
        public static final int trustyou_yellow = 2131755392;
        /**
         * The five user_rating_ values rise in alphabetical order of their suffixes: good, great,
         * okay, poor, terrible. Sorting these fields by value therefore does not sort them by
         * quality.
         */
        public static final int user_rating_good = 2131755394;
        public static final int user_rating_great = 2131755395;
        public static final int user_rating_okay = 2131755396;
        public static final int user_rating_poor = 2131755397;
        public static final int user_rating_terrible = 2131755398;
        /**
         * The vpi__ names contain a double underscore, and they must be referenced exactly as
         * spelled.
         */
        public static final int vpi__background_holo_dark = 2131755399;
        public static final int vpi__background_holo_light = 2131755400;
        public static final int vpi__bright_foreground_disabled_holo_dark = 2131755401;
        public static final int vpi__bright_foreground_disabled_holo_light = 2131755402;
        public static final int vpi__bright_foreground_holo_dark = 2131755403;
        public static final int vpi__bright_foreground_holo_light = 2131755404;
        public static final int vpi__bright_foreground_inverse_holo_dark = 2131755405;
        public static final int vpi__bright_foreground_inverse_holo_light = 2131755406;
        /**
         * vpi__dark_theme and vpi__light_theme hold values above the other vpi__ fields and above
         * white_translucent. This is one more case where nearby names do not mean nearby numbers.
         */
        public static final int vpi__dark_theme = 2131755445;
        public static final int vpi__light_theme = 2131755446;
        public static final int white = 2131755409;
        /**
         * This is the last constant in Color. A new field can be added anywhere in the class
         * without affecting existing callers, because each caller refers to a value only by its
         * own name.
         */
        public static final int white_translucent = 2131755411;
    }
}
