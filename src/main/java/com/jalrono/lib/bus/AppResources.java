package com.jalrono.lib.bus;

/**
 * The library's resources, by the names its code uses.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class LayoutRes {
        public static final int bottom_border_view = R.layout.bottom_border_view;
        public static final int bus_cal_day_view = R.layout.bus_cal_day_view;
        public static final int bus_filter_row = R.layout.bus_filter_row;
        public static final int bus_fragment_cancellation = R.layout.bus_fragment_cancellation;
        public static final int bus_fragment_cover_detail = R.layout.bus_fragment_cover_detail;
        public static final int bus_fragment_footer_detail = R.layout.bus_fragment_footer_detail;
        public static final int bus_fragment_seat_selector = R.layout.bus_fragment_seat_selector;
        public static final int bus_progress_dialog = R.layout.bus_progress_dialog;
        public static final int fragment_booking_confirmation = R.layout.fragment_booking_confirmation;
        public static final int fragment_bus_booking_detail = R.layout.fragment_bus_booking_detail;
        public static final int fragment_bus_booking_list = R.layout.fragment_bus_booking_list;
        public static final int fragment_bus_datepicker = R.layout.fragment_bus_datepicker;
        public static final int fragment_bus_details = R.layout.fragment_bus_details;
        public static final int fragment_bus_extra_filters = R.layout.fragment_bus_extra_filters;
        public static final int fragment_bus_search_form = R.layout.fragment_bus_search_form;
        public static final int fragment_bus_search_history = R.layout.fragment_bus_search_history;
        public static final int fragment_bus_upcoming_booking = R.layout.fragment_bus_upcoming_booking;
        public static final int fragment_cashback_coupon = R.layout.fragment_cashback_coupon;
        public static final int fragment_credit_debit_card = R.layout.fragment_credit_debit_card;
        public static final int fragment_net_banking = R.layout.fragment_net_banking;
        public static final int fragment_payment_options = R.layout.bus_fragment_payment_options;
        public static final int fragment_user_details = R.layout.fragment_user_details;
        public static final int hot_fragment_search = R.layout.hot_fragment_search;
        public static final int item_booking_coupon = R.layout.item_booking_coupon;
        public static final int pl_column_top_bank = R.layout.pl_column_top_bank;
        public static final int rb_payment_mode = R.layout.rb_payment_mode;
        public static final int row_bus_recent_search = R.layout.row_bus_recent_search;
        public static final int row_cancellation_charge = R.layout.row_cancellation_charge;
        public static final int row_detail_provider = R.layout.row_detail_provider;
        public static final int row_pickup_point = R.layout.row_pickup_point;
        public static final int row_traveller = R.layout.row_traveller;
        public static final int row_user_seat = R.layout.row_user_seat;
        public static final int row_user_seat_details = R.layout.row_user_seat_details;
    }

    public static final class IdRes {
        public static final int action_search = R.id.action_search;
        public static final int btn_apply = R.id.btn_apply;
        public static final int btn_book_bus = R.id.btn_book_bus;
        public static final int btn_continue = R.id.btn_continue;
        public static final int btn_continue_booking = R.id.btn_continue_booking;
        public static final int btn_net_banking_pay_amount = R.id.btn_net_banking_pay_amount;
        public static final int btn_pay_amount = R.id.btn_pay_amount;
        public static final int btn_pay_securely = R.id.btn_pay_securely;
        public static final int btn_search_buses = R.id.btn_search_buses;
        public static final int btn_seats_selected = R.id.btn_seats_selected;
        public static final int btn_view_all_coupons = R.id.btn_view_all_coupons;
        public static final int btn_view_trip_details = R.id.btn_view_trip_details;
        public static final int busBoardingPoints = R.id.busBoardingPoints;
        public static final int bus_trip_date = R.id.bus_trip_date;
        public static final int calendar_view = R.id.calendar_view;
        public static final int chk_filter = R.id.chk_filter;
        public static final int cv_cancellation_policy = R.id.cv_cancellation_policy;
        public static final int cv_depart_date = R.id.cv_depart_date;
        public static final int cv_providers = R.id.cv_providers;
        public static final int et_address = R.id.et_address;
        public static final int et_age = R.id.et_age;
        public static final int et_alternate_number = R.id.et_alternate_number;
        public static final int et_country_code = R.id.et_country_code;
        public static final int et_coupon_code = R.id.et_coupon_code;
        public static final int et_id = R.id.et_id;
        public static final int et_mobile_number = R.id.et_mobile_number;
        public static final int et_search = R.id.et_search;
        public static final int et_traveller_name = R.id.et_traveller_name;
        public static final int et_user_email = R.id.et_user_email;
        public static final int fl_coupon_container = R.id.fl_coupon_container;
        public static final int fl_primary_traveller = R.id.fl_primary_traveller;
        public static final int fl_traveller_2 = R.id.fl_traveller_2;
        public static final int fl_traveller_3 = R.id.fl_traveller_3;
        public static final int fl_traveller_4 = R.id.fl_traveller_4;
        public static final int fl_traveller_5 = R.id.fl_traveller_5;
        public static final int fl_traveller_6 = R.id.fl_traveller_6;
        public static final int fl_upcoming_booking_container = R.id.fl_upcoming_booking_container;
        public static final int item_click_support = R.id.item_click_support;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_city = R.id.iv_city;
        public static final int iv_clear_text = R.id.iv_clear_text;
        public static final int iv_destination = R.id.iv_destination;
        public static final int iv_fare_arrow = R.id.iv_fare_arrow;
        public static final int iv_provider_logo = R.id.iv_provider_logo;
        public static final int iv_swap_places = R.id.iv_swap_places;
        public static final int iv_traveller_sep = R.id.iv_traveller_sep;
        public static final int iv_trip_info_arrow = R.id.iv_trip_info_arrow;
        public static final int label_today = R.id.label_today;
        public static final int label_tomorrow = R.id.label_tomorrow;
        public static final int ll_Id_proof = R.id.ll_Id_proof;
        public static final int ll_base_fare = R.id.ll_base_fare;
        public static final int ll_boarding_points = R.id.ll_boarding_points;
        public static final int ll_booking_text_provider = R.id.ll_booking_text_provider;
        public static final int ll_cancellation_policy = R.id.ll_cancellation_policy;
        public static final int ll_cancelled_booking = R.id.ll_cancelled_booking;
        public static final int ll_container = R.id.ll_container;
        public static final int ll_coupon_code_container = R.id.ll_coupon_code_container;
        public static final int ll_coupon_list = R.id.ll_coupon_list;
        public static final int ll_fare_info = R.id.ll_fare_info;
        public static final int ll_footer = R.id.ll_footer;
        public static final int ll_header = R.id.ll_header;
        public static final int ll_more_fare_info = R.id.ll_more_fare_info;
        public static final int ll_more_trip_info = R.id.ll_more_trip_info;
        public static final int ll_normal_booking = R.id.ll_normal_booking;
        public static final int ll_offer = R.id.ll_offer;
        public static final int ll_past_bookings = R.id.ll_past_bookings;
        public static final int ll_progress_container = R.id.ll_progress_container;
        public static final int ll_providers = R.id.ll_providers;
        public static final int ll_service_charge = R.id.ll_service_charge;
        public static final int ll_service_tax = R.id.ll_service_tax;
        public static final int ll_today = R.id.ll_today;
        public static final int ll_tomorrow = R.id.ll_tomorrow;
        public static final int ll_total_fare = R.id.ll_total_fare;
        public static final int ll_travellers = R.id.ll_travellers;
        public static final int ll_trip_info = R.id.ll_trip_info;
        public static final int ll_upcoming_booking = R.id.ll_upcoming_booking;
        public static final int ll_user_seat_detail = R.id.ll_user_seat_detail;
        public static final int lv_recent_searches = R.id.lv_recent_searches;
        public static final int lv_trips = R.id.lv_trips;
        public static final int pb_coupon = R.id.pb_coupon;
        public static final int pb_payment_modes = R.id.pb_payment_modes;
        public static final int rb_coupon_selection = R.id.rb_coupon_selection;
        public static final int rb_credit_card = R.id.rb_credit_card;
        public static final int rb_debit_card = R.id.rb_debit_card;
        public static final int rg_card_type = R.id.rg_card_type;
        public static final int rg_payment_options = R.id.rg_payment_options;
        public static final int rg_top_banks1 = R.id.rg_top_banks1;
        public static final int rg_top_banks2 = R.id.rg_top_banks2;
        public static final int rl_lower_seat = R.id.rl_lower_seat;
        public static final int rl_no_trips = R.id.rl_no_trips;
        public static final int rl_upper_seat = R.id.rl_upper_seat;
        public static final int sp_gender = R.id.sp_gender;
        public static final int sp_id_proof = R.id.sp_id_proof;
        public static final int sp_month = R.id.sp_month;
        public static final int sp_other_banks = R.id.sp_other_banks;
        public static final int sp_year = R.id.sp_year;
        public static final int tabs = R.id.tabs;
        public static final int tet_card_number = R.id.tet_card_number;
        public static final int tet_cvv_number = R.id.tet_cvv_number;
        public static final int tet_name_on_card = R.id.tet_name_on_card;
        public static final int toolbar = R.id.toolbar;
        public static final int ts_destination = R.id.ts_destination;
        public static final int ts_origin = R.id.ts_origin;
        public static final int tv_arrive_time = R.id.tv_arrive_time;
        public static final int tv_available_seats = R.id.tv_available_seats;
        public static final int tv_base_fare = R.id.tv_base_fare;
        public static final int tv_boarding_point = R.id.tv_boarding_point;
        public static final int tv_boarding_point_time = R.id.tv_boarding_point_time;
        public static final int tv_boarding_time = R.id.tv_boarding_time;
        public static final int tv_book_return = R.id.tv_book_return;
        public static final int tv_booking_id = R.id.tv_booking_id;
        public static final int tv_bus_name = R.id.tv_bus_name;
        public static final int tv_bus_operator_name = R.id.tv_bus_operator_name;
        public static final int tv_bus_type = R.id.tv_bus_type;
        public static final int tv_cancel_ticket = R.id.tv_cancel_ticket;
        public static final int tv_cancellation_charges = R.id.tv_cancellation_charges;
        public static final int tv_cancellation_policy = R.id.tv_cancellation_policy;
        public static final int tv_charges_lbl = R.id.tv_charges_lbl;
        public static final int tv_charges_value = R.id.tv_charges_value;
        public static final int tv_coupon_code = R.id.tv_coupon_code;
        public static final int tv_coupon_description = R.id.tv_coupon_description;
        public static final int tv_coupon_message = R.id.tv_coupon_message;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_date_today = R.id.tv_date_today;
        public static final int tv_date_tomorrow = R.id.tv_date_tomorrow;
        public static final int tv_day_text = R.id.tv_day_text;
        public static final int tv_depart_date = R.id.tv_depart_date;
        public static final int tv_depart_month_year = R.id.tv_depart_month_year;
        public static final int tv_depart_time = R.id.tv_depart_time;
        public static final int tv_depart_week_day = R.id.tv_depart_week_day;
        public static final int tv_destination = R.id.tv_destination;
        public static final int tv_disclaimer_text = R.id.tv_disclaimer_text;
        public static final int tv_duration = R.id.tv_duration;
        public static final int tv_fare = R.id.tv_fare;
        public static final int tv_from_to = R.id.tv_from_to;
        public static final int tv_offer_amount = R.id.tv_offer_amount;
        public static final int tv_origin = R.id.tv_origin;
        public static final int tv_passenger_type = R.id.tv_passenger_type;
        public static final int tv_pickup_point = R.id.tv_pickup_point;
        public static final int tv_pickup_time = R.id.tv_pickup_time;
        public static final int tv_pnr = R.id.tv_pnr;
        public static final int tv_progress_bar = R.id.tv_progress_bar;
        public static final int tv_provider = R.id.tv_provider;
        public static final int tv_provider_name = R.id.tv_provider_name;
        public static final int tv_query_concerns = R.id.tv_query_concerns;
        public static final int tv_refund_amount = R.id.tv_refund_amount;
        public static final int tv_refund_time = R.id.tv_refund_time;
        public static final int tv_refund_value = R.id.tv_refund_value;
        public static final int tv_row_seat_no = R.id.tv_row_seat_no;
        public static final int tv_row_traveller_name = R.id.tv_row_traveller_name;
        public static final int tv_seat = R.id.tv_seat;
        public static final int tv_seat_list = R.id.tv_seat_list;
        public static final int tv_seat_status = R.id.tv_seat_status;
        public static final int tv_service_charge = R.id.tv_service_charge;
        public static final int tv_service_tax = R.id.tv_service_tax;
        public static final int tv_total_amount = R.id.tv_total_amount;
        public static final int tv_total_fare = R.id.tv_total_fare;
        public static final int tv_travel_date = R.id.tv_travel_date;
        public static final int tv_traveller_name = R.id.tv_traveller_name;
        public static final int tv_trip_amount = R.id.tv_trip_amount;
        public static final int tv_trip_date = R.id.tv_trip_date;
        public static final int tv_trip_id = R.id.tv_trip_id;
        public static final int tv_trip_status = R.id.tv_trip_status;
        public static final int tv_view_my_Past_bookings = R.id.tv_view_my_Past_bookings;
        public static final int tv_view_my_bookings = R.id.tv_view_my_bookings;
    }

    public static final class StringRes {
        public static final int before_the_trip = R.string.before_the_trip;
        public static final int boarding_from_at_time = R.string.boarding_from_at_time;
        public static final int book_again = R.string.book_again;
        public static final int booking_failed_do_not_worry = R.string.booking_failed_do_not_worry;
        public static final int bus_from = R.string.bus_from;
        public static final int bus_seat = R.string.bus_seat;
        public static final int calendar = R.string.calendar;
        public static final int cancellation_policy = R.string.cancellation_policy;
        public static final int cancelled = R.string.cancelled;
        public static final int charges = R.string.charges;
        public static final int co_traveller = R.string.co_traveller;
        public static final int completed = R.string.completed;
        public static final int concerns_and_questions = R.string.concerns_and_questions;
        public static final int contact_redbus = R.string.contact_redbus;
        public static final int disclaimer_cancellation_policy_text = R.string.disclaimer_cancellation_policy_text;
        public static final int err_destination_city = R.string.err_destination_city;
        public static final int err_max_seats = R.string.err_max_seats;
        public static final int err_orogin_city = R.string.err_orogin_city;
        public static final int err_same_src_dst = R.string.err_same_src_dst;
        public static final int err_valid_address = R.string.err_valid_address;
        public static final int err_valid_age = R.string.err_valid_age;
        public static final int err_valid_alt_number = R.string.err_valid_alt_number;
        public static final int err_valid_gender = R.string.err_valid_gender;
        public static final int err_valid_id = R.string.err_valid_id;
        public static final int err_valid_id_type = R.string.err_valid_id_type;
        public static final int err_valid_name = R.string.err_valid_name;
        public static final int error_empty_email = R.string.error_empty_email;
        public static final int error_empty_mobile_number = R.string.error_empty_mobile_number;
        public static final int from_to_cities = R.string.from_to_cities;
        public static final int last_cancellation_charge = R.string.last_cancellation_charge;
        public static final int loading_seat_map = R.string.loading_seat_map;
        public static final int lower_deck = R.string.lower_deck;
        public static final int money_return_message = R.string.money_return_message;
        public static final int ok = R.string.ok;
        public static final int other_banks = R.string.other_banks;
        public static final int pay_amount = R.string.pay_amount;
        public static final int payment_failed_do_not_worry = R.string.payment_failed_do_not_worry;
        public static final int please_enter_a_valid_card_number = R.string.please_enter_a_valid_card_number;
        public static final int please_enter_card_holders_name = R.string.please_enter_card_holders_name;
        public static final int please_enter_cvv = R.string.please_enter_cvv;
        public static final int please_grant_call_permission = R.string.please_grant_call_permission;
        public static final int please_select_expiry_month = R.string.please_select_expiry_month;
        public static final int please_select_expiry_year = R.string.please_select_expiry_year;
        public static final int previous_trip = R.string.previous_trip;
        public static final int primary_traveller = R.string.primary_traveller;
        public static final int recent_searches = R.string.recent_searches;
        public static final int refund_unsuccessful = R.string.refund_unsuccessful;
        public static final int refund_unsuccessful_body = R.string.refund_unsuccessful_body;
        public static final int row_seat_no = R.string.row_seat_no;
        public static final int search = R.string.search;
        public static final int search_history = R.string.search_history;
        public static final int seat_map = R.string.seat_map;
        public static final int seat_no = R.string.seat_no;
        public static final int seats = R.string.seats;
        public static final int select_bank_msg = R.string.select_bank_msg;
        public static final int settings = R.string.settings;
        public static final int something_went_wrong = R.string.something_went_wrong;
        public static final int ticket_confirmation_error = R.string.ticket_confirmation_error;
        public static final int ticket_confirmation_error_message = R.string.ticket_confirmation_error_message;
        public static final int to = R.string.to;
        public static final int today = R.string.today;
        public static final int tomorrow = R.string.tomorrow;
        public static final int upcoming = R.string.upcoming;
        public static final int upper_deck = R.string.upper_deck;
    }

    public static final class DrawableRes {
        public static final int bus_cal_blue = R.drawable.bus_cal_blue;
        public static final int bus_cal_white = R.drawable.bus_cal_white;
        public static final int bus_check_box = R.drawable.bus_check_box;
        public static final int cmp_toolbar_back = R.drawable.cmp_toolbar_back;
        public static final int ic_amex = R.drawable.ic_amex;
        public static final int ic_diners = R.drawable.ic_diners;
        public static final int ic_discover = R.drawable.ic_discover;
        public static final int ic_down_arrow = R.drawable.ic_down_arrow;
        public static final int ic_jcb = R.drawable.ic_jcb;
        public static final int ic_master = R.drawable.ic_master;
        public static final int ic_recent = R.drawable.ic_recent;
        public static final int ic_seat_available = R.drawable.ic_seat_available;
        public static final int ic_seat_female_available = R.drawable.ic_seat_female_available;
        public static final int ic_seat_female_occupied = R.drawable.ic_seat_female_occupied;
        public static final int ic_seat_female_selected = R.drawable.ic_seat_female_selected;
        public static final int ic_seat_occupied = R.drawable.ic_seat_occupied;
        public static final int ic_seat_selected = R.drawable.ic_seat_selected;
        public static final int ic_seat_sleeper_available = R.drawable.ic_seat_sleeper_available;
        public static final int ic_seat_sleeper_available_hori = R.drawable.ic_seat_sleeper_available_hori;
        public static final int ic_seat_sleeper_female_available = R.drawable.ic_seat_sleeper_female_available;
        public static final int ic_seat_sleeper_female_available_hori = R.drawable.ic_seat_sleeper_female_available_hori;
        public static final int ic_seat_sleeper_female_occupied = R.drawable.ic_seat_sleeper_female_occupied;
        public static final int ic_seat_sleeper_female_occupied_hori = R.drawable.ic_seat_sleeper_female_occupied_hori;
        public static final int ic_seat_sleeper_female_selected = R.drawable.ic_seat_sleeper_female_selected;
        public static final int ic_seat_sleeper_female_selected_hori = R.drawable.ic_seat_sleeper_female_selected_hori;
        public static final int ic_seat_sleeper_occupied = R.drawable.ic_seat_sleeper_occupied;
        public static final int ic_seat_sleeper_occupied_hori = R.drawable.ic_seat_sleeper_occupied_hori;
        public static final int ic_seat_sleeper_selected = R.drawable.ic_seat_sleeper_selected;
        public static final int ic_seat_sleeper_selected_hori = R.drawable.ic_seat_sleeper_selected_hori;
        public static final int ic_up_arrow = R.drawable.ic_up_arrow;
        public static final int ic_visa = R.drawable.ic_visa;
    }

    public static final class ColorRes {
        public static final int app_text_light_black_color = R.color.app_text_light_black_color;
    }

    public static final class RatingRes {
        public static final int app_blue = R.color.app_blue;
        public static final int gray_dark = R.color.gray_dark;
        public static final int gray_medium_dark = R.color.gray_medium_dark;
        public static final int green = R.color.green;
        public static final int red = R.color.red;
        public static final int user_rating_good = R.color.user_rating_good;
        public static final int user_rating_great = R.color.user_rating_great;
        public static final int user_rating_okay = R.color.user_rating_okay;
        public static final int user_rating_poor = R.color.user_rating_poor;
        public static final int user_rating_terrible = R.color.user_rating_terrible;
    }

    public static final class AnimRes {
        public static final int activity_slide_in_right = R.anim.activity_slide_in_right;
        public static final int activity_slide_out_bottom = R.anim.activity_slide_out_bottom;
        public static final int cmp_activity_slide_in_right = R.anim.cmp_activity_slide_in_right;
        public static final int cmp_activity_slide_in_top = R.anim.cmp_activity_slide_in_top;
        public static final int cmp_activity_slide_out_right = R.anim.cmp_activity_slide_out_right;
    }

    public static final class ArrayRes {
        public static final int gender_array = R.array.gender_array;
        public static final int id_array = R.array.id_array;
    }

    public static final class AttrRes {
        public static final int colorAccent = R.attr.colorAccent;
    }

    public static final class MenuRes {
        public static final int search_menu = R.menu.search_menu;
    }
}
