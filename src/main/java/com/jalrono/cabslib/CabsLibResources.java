package com.jalrono.cabslib;

/**
 * The cab screens' resources under the names their code uses; each field is the resource's id in R.
 */
public final class CabsLibResources {

    public static final class IconResources {
        public static final int ic_action_login = R.drawable.ic_action_login;
        public static final int ic_airport = R.drawable.ic_airport;
        public static final int ic_auto = R.drawable.ic_auto;
        public static final int ic_bike = R.drawable.ic_bike;
        public static final int ic_bike_listing = R.drawable.ic_bike_listing;
        public static final int ic_cab_marker = R.drawable.ic_cab_marker;
        public static final int ic_coupon = R.drawable.ic_coupon;
        public static final int ic_coupon_applied = R.drawable.ic_coupon_applied;
        public static final int ic_destination_marker = R.drawable.ic_destination_marker;
        public static final int ic_hatchback = R.drawable.ic_hatchback;
        public static final int ic_location = R.drawable.ic_location;
        public static final int ic_luxury = R.drawable.ic_luxury;
        public static final int ic_marker_auto = R.drawable.ic_marker_auto;
        public static final int ic_railway_station = R.drawable.ic_railway_station;
        public static final int ic_sedan = R.drawable.ic_sedan;
        public static final int ic_share = R.drawable.ic_share;
        public static final int ic_surcharge = R.drawable.ic_surcharge;
    }

    public static final class IdResources {
        public static final int iv_call_driver = R.id.iv_call_driver;
        public static final int iv_driver_image = R.id.iv_driver_image;
        public static final int iv_provider_logo = R.id.iv_provider_logo;
        public static final int ll_driver_image_rating = R.id.ll_driver_image_rating;
        public static final int rl_widget_fragment = R.id.rl_widget_fragment;
        public static final int tv_cab_model = R.id.tv_cab_model;
        public static final int tv_cab_number = R.id.tv_cab_number;
        public static final int tv_cab_time_message = R.id.tv_cab_time_message;
        public static final int tv_cab_type = R.id.tv_cab_type;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_driver_name = R.id.tv_driver_name;
        public static final int tv_driver_rating = R.id.tv_driver_rating;
        public static final int tv_track_ride = R.id.tv_track_ride;
        public static final int tv_wait_time = R.id.tv_wait_time;
        public static final int tv_wait_time_unit = R.id.tv_wait_time_unit;
        public static final int tv_widget_sub_title = R.id.tv_widget_sub_title;
        public static final int tv_widget_title = R.id.tv_widget_title;
        public static final int view_cab_widget = R.id.view_cab_widget;
        public static final int view_current_ride = R.id.view_current_ride;
    }

    public static final class Ids {
        public static final int iv_payment_method_icon = R.id.iv_payment_method_icon;
        public static final int radio_button = R.id.radio_button;
        public static final int tv_payment_method_name = R.id.tv_payment_method_name;
    }

    public static final class LayoutResources {
        public static final int cab_fragment_widget = R.layout.cab_fragment_widget;
        public static final int layout_destination_marker = R.layout.layout_destination_marker;
        public static final int layout_user_marker = R.layout.layout_user_marker;
    }

    public static final class Layouts {
        public static final int row_payment_selection = R.layout.row_payment_selection;
    }

    public static final class StringResources {
        public static final int cancellation_success = R.string.cancellation_success;
        public static final int cancelling_booking = R.string.cancelling_booking;
        public static final int issue_cancellation = R.string.issue_cancellation;
        public static final int login_book_cab = R.string.login_book_cab;
        public static final int looking_for_rider = R.string.looking_for_rider;
        public static final int pooling_more_riders = R.string.pooling_more_riders;
        public static final int pooling_one_rider = R.string.pooling_one_rider;
    }

    public static final class color {
        public static final int dark_text_color = R.color.dark_text_color;
        public static final int text_medium = R.color.text_medium;
    }

    public static final class id {
        public static final int fl_action_pickup = R.id.fl_action_pickup;
        public static final int fl_container_map = R.id.fl_container_map;
        public static final int fl_map_container = R.id.fl_map_container;
        public static final int fl_result_detail_container = R.id.fl_result_detail_container;
        public static final int fl_search_address_container = R.id.fl_search_address_container;
        public static final int iv_current_location = R.id.iv_current_location;
        public static final int iv_no_cabs = R.id.iv_no_cabs;
        public static final int iv_provider = R.id.iv_provider;
        public static final int layout_animation = R.id.layout_animation;
        public static final int ll_apply_coupon = R.id.ll_apply_coupon;
        public static final int ll_booking_progress_container = R.id.ll_booking_progress_container;
        public static final int ll_coupon_and_fare_detail_container = R.id.ll_coupon_and_fare_detail_container;
        public static final int ll_fare_description = R.id.ll_fare_description;
        public static final int ll_fare_details_container = R.id.ll_fare_details_container;
        public static final int ll_location_marker = R.id.ll_location_marker;
        public static final int ll_map_and_result_container = R.id.ll_map_and_result_container;
        public static final int ll_map_marker_container = R.id.ll_map_marker_container;
        public static final int ll_no_location = R.id.ll_no_location;
        public static final int ll_payment_methods_container = R.id.ll_payment_methods_container;
        public static final int ll_seat_selection_container = R.id.ll_seat_selection_container;
        public static final int lv_select_payment = R.id.lv_select_payment;
        public static final int pb_fetching_prices = R.id.pb_fetching_prices;
        public static final int pb_search_cabs = R.id.pb_search_cabs;
        public static final int progressBar1 = R.id.progressBar1;
        public static final int recycler_view = R.id.recycler_view;
        public static final int tv_actual_cost = R.id.tv_actual_cost;
        public static final int tv_alert_airport = R.id.tv_alert_airport;
        public static final int tv_apply_coupon = R.id.tv_apply_coupon;
        public static final int tv_approx_fare_value = R.id.tv_approx_fare_value;
        public static final int tv_booking_progress_cancel = R.id.tv_booking_progress_cancel;
        public static final int tv_booking_progress_description = R.id.tv_booking_progress_description;
        public static final int tv_car_type = R.id.tv_car_type;
        public static final int tv_confirm_booking = R.id.tv_confirm_booking;
        public static final int tv_disclaimer = R.id.tv_disclaimer;
        public static final int tv_fare_per_km = R.id.tv_fare_per_km;
        public static final int tv_fare_per_minute_charge = R.id.tv_fare_per_minute_charge;
        public static final int tv_fixed_fare = R.id.tv_fixed_fare;
        public static final int tv_fixed_fare_description = R.id.tv_fixed_fare_description;
        public static final int tv_minimum_cab_duration = R.id.tv_minimum_cab_duration;
        public static final int tv_payment_method = R.id.tv_payment_method;
        public static final int tv_pickup_location = R.id.tv_pickup_location;
        public static final int tv_promotional_msg = R.id.tv_promotional_msg;
        public static final int tv_search_location = R.id.tv_search_location;
        public static final int tv_seat_count = R.id.tv_seat_count;
        public static final int tv_surcharge = R.id.tv_surcharge;
        public static final int tv_total_approx_fare = R.id.tv_total_approx_fare;
        public static final int tv_user_phone_number = R.id.tv_user_phone_number;
    }

    public static final class layout {
        public static final int cab_fragment_search_map_conatiner = R.layout.cab_fragment_search_map_conatiner;
        public static final int cab_fragment_search_result = R.layout.cab_fragment_search_result;
        public static final int cab_layout_seat_content = R.layout.cab_layout_seat_content;
        public static final int cab_layout_select_payment = R.layout.cab_layout_select_payment;
        public static final int cab_layout_select_seat = R.layout.cab_layout_select_seat;
        public static final int dialog_coupon_code = R.layout.dialog_coupon_code;
        public static final int fragment_cab_booking_map_container = R.layout.fragment_cab_booking_map_container;
    }

    public static final class string {
        public static final int booking_status_cancelled_message = R.string.booking_status_cancelled_message;
        public static final int cab = R.string.cab;
        public static final int cab_book_confirmation = R.string.cab_book_confirmation;
        public static final int cancel_booking_message = R.string.cancel_booking_message;
        public static final int canceled_success_message = R.string.canceled_success_message;
        public static final int looking_for_taxi_message = R.string.looking_for_taxi_message;
        public static final int no = R.string.no;
        public static final int no_cab_result_map = R.string.no_cab_result_map;
        public static final int ride_seat = R.string.ride_seat;
        public static final int seats = R.string.seats;
        public static final int set_pick_up_location = R.string.set_pick_up_location;
        public static final int wait = R.string.wait;
        public static final int wait_payment_message = R.string.wait_payment_message;
        public static final int yes = R.string.yes;
    }
}
