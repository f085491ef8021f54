package com.jalrono.lib.auth;

/**
 * The auth screens' resource ids, under the names the auth code reads them by.
 */
public final class AuthResources {

    public static final class Strings {
        public static final int err_valid_combination = R.string.err_valid_combination;
        public static final int error_empty_email = R.string.error_empty_email;
        public static final int error_empty_first__name = R.string.error_empty_first__name;
        public static final int error_empty_last_name = R.string.error_empty_last_name;
        public static final int error_empty_mobile_number = R.string.error_empty_mobile_number;
        public static final int generic_error_message = R.string.generic_error_message;
        public static final int loading = R.string.loading;
        public static final int login_progress = R.string.login_progress;
        public static final int login_success_toast = R.string.login_success_toast;
        public static final int profile_update_success = R.string.profile_update_success;
        public static final int update_error = R.string.update_error;
        public static final int verifying_phone = R.string.verifying_phone;
    }

    public static final class Id {
        public static final int btn_login_continue = R.id.btn_login_continue;
        public static final int btn_sign_in = R.id.btn_sign_in;
        public static final int btn_submit = R.id.btn_submit;
        public static final int country_flag = R.id.country_flag;
        public static final int country_name = R.id.country_name;
        public static final int ed_otp_code = R.id.ed_otp_code;
        public static final int ed_phone_number = R.id.ed_phone_number;
        public static final int ed_prefix = R.id.ed_prefix;
        public static final int fl_fb_login_button_container = R.id.fl_fb_login_button_container;
        public static final int fl_gp_login_button_container = R.id.fl_gp_login_button_container;
        public static final int fl_true_caller_container = R.id.fl_true_caller_container;
        public static final int iv_background_image = R.id.iv_background_image;
        public static final int ll_em_pwd_container = R.id.ll_em_pwd_container;
        public static final int ll_missed_call_container = R.id.ll_missed_call_container;
        public static final int lv_countries = R.id.lv_countries;
        public static final int password_view = R.id.password_view;
        public static final int phone_view = R.id.phone_view;
        public static final int rl_facebook = R.id.rl_facebook;
        public static final int rl_separator = R.id.rl_separator;
        public static final int text_input_email = R.id.text_input_email;
        public static final int text_input_first_name = R.id.text_input_first_name;
        public static final int text_input_last_name = R.id.text_input_last_name;
        public static final int text_input_otp = R.id.text_input_otp;
        public static final int text_input_phone_number = R.id.text_input_phone_number;
        public static final int tv_call = R.id.tv_call;
        public static final int tv_call_description = R.id.tv_call_description;
        public static final int tv_edit_number = R.id.tv_edit_number;
        public static final int tv_email = R.id.tv_email;
        public static final int tv_otp_title = R.id.tv_otp_title;
        public static final int tv_register = R.id.tv_register;
        public static final int tv_resend_otp = R.id.tv_resend_otp;
        public static final int tv_sign_in = R.id.tv_sign_in;
        public static final int tv_verifying_mobile = R.id.tv_verifying_mobile;
        public static final int user_first_name = R.id.user_first_name;
        public static final int user_last_name = R.id.user_last_name;
    }

    public static final class Layout {
        public static final int auth_activity_google_plus_authentication = R.layout.auth_activity_google_plus_authentication;
        public static final int auth_coutry_row = R.layout.auth_coutry_row;
        public static final int auth_fragment_authentication_buttons = R.layout.auth_fragment_authentication_buttons;
        public static final int auth_fragment_countries_dialog = R.layout.auth_fragment_countries_dialog;
        public static final int auth_fragment_facebook_button = R.layout.auth_fragment_facebook_button;
        public static final int auth_fragment_google_button = R.layout.auth_fragment_google_button;
        public static final int auth_fragment_google_plus_button = R.layout.auth_fragment_google_plus_button;
        public static final int auth_fragment_sign_up = R.layout.auth_fragment_sign_up;
        public static final int auth_fragment_true_caller = R.layout.auth_fragment_true_caller;
        public static final int auth_fragment_verify_code = R.layout.auth_fragment_verify_code;
        public static final int auth_fragment_view = R.layout.auth_fragment_view;
    }

    public static final class Color {
        public static final int black = R.color.black;
        public static final int cab_yellow = R.color.cab_yellow;
    }

    public static final class Drawable {
        public static final int auth_ic_down_arrow = R.drawable.auth_ic_down_arrow;
    }

    public static final class Styleable {
        public static final int[] password_view = R.styleable.password_view;
    }
}
