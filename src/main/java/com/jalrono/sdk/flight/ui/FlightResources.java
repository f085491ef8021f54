package com.jalrono.sdk.flight.ui;

/**
 * The flight screens' resource ids under the names their code reads them by (fields point at R).
 */
public final class FlightResources {

    private FlightResources() {
    }

    public static final class Layout {
        public static final int ifl__fragment_flight_detail_cover = R.layout.ifl__fragment_flight_detail_cover;
        public static final int ifl_action_refresh = R.layout.ifl_action_refresh;
        public static final int ifl_activity_flight_result2 = R.layout.ifl_activity_flight_result2;
        public static final int ifl_activity_generic = R.layout.ifl_activity_generic;
        public static final int ifl_coutry_row = R.layout.ifl_coutry_row;
        public static final int ifl_flight_booking_fare_breakup_dialog_layout = R.layout.ifl_flight_booking_fare_breakup_dialog_layout;
        public static final int ifl_flight_detail_row = R.layout.ifl_flight_detail_row;
        public static final int ifl_flight_pax_dropdown_row = R.layout.ifl_flight_pax_dropdown_row;
        public static final int ifl_fragment_calendar_events = R.layout.ifl_fragment_calendar_events;
        public static final int ifl_fragment_countries_dialog = R.layout.ifl_fragment_countries_dialog;
        public static final int ifl_fragment_decision_tree_detail = R.layout.ifl_fragment_decision_tree_detail;
        public static final int ifl_fragment_eticket = R.layout.ifl_fragment_eticket;
        public static final int ifl_fragment_eticket_main = R.layout.ifl_fragment_eticket_main;
        public static final int ifl_fragment_fare_outlook_preview = R.layout.ifl_fragment_fare_outlook_preview;
        public static final int ifl_fragment_flight_booking = R.layout.ifl_fragment_flight_booking;
        public static final int ifl_fragment_flight_booking_list = R.layout.ifl_fragment_flight_booking_list;
        public static final int ifl_fragment_flight_detail_footer = R.layout.ifl_fragment_flight_detail_footer;
        public static final int ifl_fragment_flight_pnr_detail = R.layout.ifl_fragment_flight_pnr_detail;
        public static final int ifl_fragment_flight_result = R.layout.ifl_fragment_flight_result;
        public static final int ifl_fragment_flights_deal = R.layout.ifl_fragment_flights_deal;
        public static final int ifl_fragment_recent_searches = R.layout.ifl_fragment_recent_searches;
        public static final int ifl_item_booking_coupon = R.layout.ifl_item_booking_coupon;
        public static final int ifl_item_cashback_and_offers = R.layout.ifl_item_cashback_and_offers;
        public static final int ifl_item_fare_outlook_preview = R.layout.ifl_item_fare_outlook_preview;
        public static final int ifl_passenger_row = R.layout.ifl_passenger_row;
        public static final int ifl_row_calendar_events = R.layout.ifl_row_calendar_events;
        public static final int ifl_row_decision_child_tree = R.layout.ifl_row_decision_child_tree;
        public static final int ifl_row_decision_root_tree = R.layout.ifl_row_decision_root_tree;
        public static final int ifl_row_flight_recent_search = R.layout.ifl_row_flight_recent_search;
        public static final int ifl_row_flight_result = R.layout.ifl_row_flight_result;
        public static final int ifl_row_flight_result_round_trip = R.layout.ifl_row_flight_result_round_trip;
        public static final int ifl_row_trip = R.layout.ifl_row_trip;
        public static final int ifl_tab_flight_result = R.layout.ifl_tab_flight_result;
        public static final int ifl_viewflipper_animated_loader = R.layout.ifl_viewflipper_animated_loader;
    }

    public static final class Id {
        public static final int btn_apply = R.id.btn_apply;
        public static final int btn_baggage = R.id.btn_baggage;
        public static final int btn_book_now = R.id.btn_book_now;
        public static final int btn_cta = R.id.btn_cta;
        public static final int btn_pay_securely = R.id.btn_pay_securely;
        public static final int btn_view_all_coupons = R.id.btn_view_all_coupons;
        public static final int call_airline_button = R.id.call_airline_button;
        public static final int country_flag = R.id.country_flag;
        public static final int country_name = R.id.country_name;
        public static final int cv_collapsed_trip_row = R.id.cv_collapsed_trip_row;
        public static final int cv_expanded_trip_row = R.id.cv_expanded_trip_row;
        public static final int cv_header_layout = R.id.cv_header_layout;
        public static final int cv_main_view = R.id.cv_main_view;
        public static final int cv_pax_list_container = R.id.cv_pax_list_container;
        public static final int et_contact_email = R.id.et_contact_email;
        public static final int et_contact_mobile_no = R.id.et_contact_mobile_no;
        public static final int et_coupon_code = R.id.et_coupon_code;
        public static final int et_isd_code = R.id.et_isd_code;
        public static final int eticket_airline_name = R.id.eticket_airline_name;
        public static final int eticket_arrival_time = R.id.eticket_arrival_time;
        public static final int eticket_arrive_airport_time_subtitle_day = R.id.eticket_arrive_airport_time_subtitle_day;
        public static final int eticket_departure_time = R.id.eticket_departure_time;
        public static final int eticket_dst_airport = R.id.eticket_dst_airport;
        public static final int eticket_dst_airport_terminal = R.id.eticket_dst_airport_terminal;
        public static final int eticket_dst_code = R.id.eticket_dst_code;
        public static final int eticket_flt_no = R.id.eticket_flt_no;
        public static final int eticket_org_airport = R.id.eticket_org_airport;
        public static final int eticket_org_airport_terminal = R.id.eticket_org_airport_terminal;
        public static final int eticket_org_code = R.id.eticket_org_code;
        public static final int eticket_passenger_name = R.id.eticket_passenger_name;
        public static final int eticket_pnr = R.id.eticket_pnr;
        public static final int eticket_trip_date = R.id.eticket_trip_date;
        public static final int fare_summary_container = R.id.fare_summary_container;
        public static final int fl_container = R.id.fl_container;
        public static final int fl_content = R.id.fl_content;
        public static final int fl_fare_outlook_container = R.id.fl_fare_outlook_container;
        public static final int fl_no_results = R.id.fl_no_results;
        public static final int fl_progress = R.id.fl_progress;
        public static final int ib_back_action = R.id.ib_back_action;
        public static final int ib_share_action = R.id.ib_share_action;
        public static final int imageView = R.id.imageView;
        public static final int item_click_support = R.id.item_click_support;
        public static final int iv_airline = R.id.iv_airline;
        public static final int iv_alarm = R.id.iv_alarm;
        public static final int iv_arrow = R.id.iv_arrow;
        public static final int iv_cashback = R.id.iv_cashback;
        public static final int iv_clear_text = R.id.iv_clear_text;
        public static final int iv_cover = R.id.iv_cover;
        public static final int iv_event = R.id.iv_event;
        public static final int iv_flight_type_icon = R.id.iv_flight_type_icon;
        public static final int iv_img = R.id.iv_img;
        public static final int iv_list_header_arrow = R.id.iv_list_header_arrow;
        public static final int iv_middle_image = R.id.iv_middle_image;
        public static final int iv_outline_circle = R.id.iv_outline_circle;
        public static final int iv_plane_icon = R.id.iv_plane_icon;
        public static final int iv_provider_logo = R.id.iv_provider_logo;
        public static final int iv_question = R.id.iv_question;
        public static final int iv_row_icon_child = R.id.iv_row_icon_child;
        public static final int iv_row_icon_female = R.id.iv_row_icon_female;
        public static final int iv_row_icon_male = R.id.iv_row_icon_male;
        public static final int iv_start_image = R.id.iv_start_image;
        public static final int iv_trip_destination_img = R.id.iv_trip_destination_img;
        public static final int ll_booking_total_cost_container = R.id.ll_booking_total_cost_container;
        public static final int ll_bottom_container = R.id.ll_bottom_container;
        public static final int ll_calendar_events = R.id.ll_calendar_events;
        public static final int ll_coupon_code_container = R.id.ll_coupon_code_container;
        public static final int ll_coupon_list = R.id.ll_coupon_list;
        public static final int ll_eticket_pnr_container = R.id.ll_eticket_pnr_container;
        public static final int ll_flight_results = R.id.ll_flight_results;
        public static final int ll_inbound_flights = R.id.ll_inbound_flights;
        public static final int ll_menu_view = R.id.ll_menu_view;
        public static final int ll_onward_segment_list = R.id.ll_onward_segment_list;
        public static final int ll_pax_list = R.id.ll_pax_list;
        public static final int ll_pax_spinner_container = R.id.ll_pax_spinner_container;
        public static final int ll_progress_container = R.id.ll_progress_container;
        public static final int ll_quick_filters = R.id.ll_quick_filters;
        public static final int ll_return_segment_list = R.id.ll_return_segment_list;
        public static final int ll_return_trip_cont = R.id.ll_return_trip_cont;
        public static final int ll_selection = R.id.ll_selection;
        public static final int ll_trip_flight_duration_cont = R.id.ll_trip_flight_duration_cont;
        public static final int ll_trip_id_container = R.id.ll_trip_id_container;
        public static final int lv_countries = R.id.lv_countries;
        public static final int lv_recent_searches = R.id.lv_recent_searches;
        public static final int lv_trips = R.id.lv_trips;
        public static final int passenger_list = R.id.passenger_list;
        public static final int pb_coupon = R.id.pb_coupon;
        public static final int pb_polling = R.id.pb_polling;
        public static final int progress_spinner = R.id.progress_spinner;
        public static final int rb_coupon_selection = R.id.rb_coupon_selection;
        public static final int recycler_view = R.id.recycler_view;
        public static final int res_id = R.id.res_id;
        public static final int rl_inbound_flights = R.id.rl_inbound_flights;
        public static final int rl_no_trips = R.id.rl_no_trips;
        public static final int rl_outbound_flights = R.id.rl_outbound_flights;
        public static final int rv_fare_outlook = R.id.rv_fare_outlook;
        public static final int rv_inbound_flights = R.id.rv_inbound_flights;
        public static final int rv_outbound_flights = R.id.rv_outbound_flights;
        public static final int sc_non_stop = R.id.sc_non_stop;
        public static final int status_fill = R.id.status_fill;
        public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
        public static final int tableRow3 = R.id.tableRow3;
        public static final int tl_disclaimer = R.id.tl_disclaimer;
        public static final int tl_inbound_sort = R.id.tl_inbound_sort;
        public static final int tl_outbound_sort = R.id.tl_outbound_sort;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_arrive_time = R.id.tv_arrive_time;
        public static final int tv_booking_base_fare = R.id.tv_booking_base_fare;
        public static final int tv_booking_discount = R.id.tv_booking_discount;
        public static final int tv_booking_id = R.id.tv_booking_id;
        public static final int tv_booking_refund_type = R.id.tv_booking_refund_type;
        public static final int tv_booking_status = R.id.tv_booking_status;
        public static final int tv_booking_taxes_n_fees = R.id.tv_booking_taxes_n_fees;
        public static final int tv_booking_total_cost = R.id.tv_booking_total_cost;
        public static final int tv_cashback = R.id.tv_cashback;
        public static final int tv_coupon_code = R.id.tv_coupon_code;
        public static final int tv_coupon_description = R.id.tv_coupon_description;
        public static final int tv_coupon_message = R.id.tv_coupon_message;
        public static final int tv_currency = R.id.tv_currency;
        public static final int tv_current_status = R.id.tv_current_status;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_depart_arrive_airport_codes = R.id.tv_depart_arrive_airport_codes;
        public static final int tv_depart_date = R.id.tv_depart_date;
        public static final int tv_depart_time = R.id.tv_depart_time;
        public static final int tv_departure_airport_code = R.id.tv_departure_airport_code;
        public static final int tv_dest_airport_code = R.id.tv_dest_airport_code;
        public static final int tv_destination_airport_code = R.id.tv_destination_airport_code;
        public static final int tv_disclaimer_point_2 = R.id.tv_disclaimer_point_2;
        public static final int tv_disclaimer_text = R.id.tv_disclaimer_text;
        public static final int tv_dropdown_row_dob_years = R.id.tv_dropdown_row_dob_years;
        public static final int tv_dropdown_row_header = R.id.tv_dropdown_row_header;
        public static final int tv_dropdown_row_item = R.id.tv_dropdown_row_item;
        public static final int tv_duration = R.id.tv_duration;
        public static final int tv_event_duration = R.id.tv_event_duration;
        public static final int tv_event_end_date = R.id.tv_event_end_date;
        public static final int tv_event_name = R.id.tv_event_name;
        public static final int tv_event_start_date = R.id.tv_event_start_date;
        public static final int tv_expanded_flight_segment_date = R.id.tv_expanded_flight_segment_date;
        public static final int tv_fare = R.id.tv_fare;
        public static final int tv_flight_cover_image_dst = R.id.tv_flight_cover_image_dst;
        public static final int tv_flight_halt_duration = R.id.tv_flight_halt_duration;
        public static final int tv_flight_name = R.id.tv_flight_name;
        public static final int tv_flight_number = R.id.tv_flight_number;
        public static final int tv_flight_pnr_segment_dst = R.id.tv_flight_pnr_segment_dst;
        public static final int tv_flight_pnr_segment_origin = R.id.tv_flight_pnr_segment_origin;
        public static final int tv_ixibook_detail_pax = R.id.tv_ixibook_detail_pax;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_month = R.id.tv_month;
        public static final int tv_more_info = R.id.tv_more_info;
        public static final int tv_no_upcoming_view = R.id.tv_no_upcoming_view;
        public static final int tv_origin_airport_code = R.id.tv_origin_airport_code;
        public static final int tv_previous_trips_labels = R.id.tv_previous_trips_labels;
        public static final int tv_price = R.id.tv_price;
        public static final int tv_provider_ph_no = R.id.tv_provider_ph_no;
        public static final int tv_question_content = R.id.tv_question_content;
        public static final int tv_question_title = R.id.tv_question_title;
        public static final int tv_refund_type = R.id.tv_refund_type;
        public static final int tv_return_date = R.id.tv_return_date;
        public static final int tv_segment_duration = R.id.tv_segment_duration;
        public static final int tv_segment_pnr = R.id.tv_segment_pnr;
        public static final int tv_segment_pnr_lbl = R.id.tv_segment_pnr_lbl;
        public static final int tv_stops = R.id.tv_stops;
        public static final int tv_total_fare = R.id.tv_total_fare;
        public static final int tv_travel_class = R.id.tv_travel_class;
        public static final int tv_travellers_count = R.id.tv_travellers_count;
        public static final int tv_trip_arrive_airport_name = R.id.tv_trip_arrive_airport_name;
        public static final int tv_trip_arrive_airport_time = R.id.tv_trip_arrive_airport_time;
        public static final int tv_trip_arrive_airport_time_subtitle_day = R.id.tv_trip_arrive_airport_time_subtitle_day;
        public static final int tv_trip_arrive_terminal = R.id.tv_trip_arrive_terminal;
        public static final int tv_trip_booking_status = R.id.tv_trip_booking_status;
        public static final int tv_trip_date = R.id.tv_trip_date;
        public static final int tv_trip_depart_airport_name = R.id.tv_trip_depart_airport_name;
        public static final int tv_trip_depart_airport_time = R.id.tv_trip_depart_airport_time;
        public static final int tv_trip_depart_terminal = R.id.tv_trip_depart_terminal;
        public static final int tv_trip_details = R.id.tv_trip_details;
        public static final int tv_trip_dst_code = R.id.tv_trip_dst_code;
        public static final int tv_trip_flight_header_carrier_name = R.id.tv_trip_flight_header_carrier_name;
        public static final int tv_trip_flight_header_carrier_no = R.id.tv_trip_flight_header_carrier_no;
        public static final int tv_trip_flight_header_date = R.id.tv_trip_flight_header_date;
        public static final int tv_trip_flight_header_dst_name = R.id.tv_trip_flight_header_dst_name;
        public static final int tv_trip_flight_header_org_name = R.id.tv_trip_flight_header_org_name;
        public static final int tv_trip_flight_no = R.id.tv_trip_flight_no;
        public static final int tv_trip_flight_status = R.id.tv_trip_flight_status;
        public static final int tv_trip_org_code = R.id.tv_trip_org_code;
        public static final int tv_trip_time = R.id.tv_trip_time;
        public static final int tv_trip_title = R.id.tv_trip_title;
        public static final int tv_trip_type = R.id.tv_trip_type;
        public static final int v_divider = R.id.v_divider;
        public static final int view_inbound_summary = R.id.view_inbound_summary;
        public static final int view_outbound_summary = R.id.view_outbound_summary;
        public static final int vp_eticket_pager = R.id.vp_eticket_pager;
        public static final int web_checkin_button = R.id.web_checkin_button;
    }

    public static final class Strings {
        public static final int ifl_adult = R.string.ifl_adult;
        public static final int ifl_adults = R.string.ifl_adults;
        public static final int ifl_booked_via_provider_text = R.string.ifl_booked_via_provider_text;
        public static final int ifl_child = R.string.ifl_child;
        public static final int ifl_children = R.string.ifl_children;
        public static final int ifl_disclaimer_lbl = R.string.ifl_disclaimer_lbl;
        public static final int ifl_error_contact_details_edited = R.string.ifl_error_contact_details_edited;
        public static final int ifl_error_empty_email = R.string.ifl_error_empty_email;
        public static final int ifl_error_empty_mobile_number = R.string.ifl_error_empty_mobile_number;
        public static final int ifl_error_itinerary_creation = R.string.ifl_error_itinerary_creation;
        public static final int ifl_error_itinerary_title = R.string.ifl_error_itinerary_title;
        public static final int ifl_error_unselected_spinner = R.string.ifl_error_unselected_spinner;
        public static final int ifl_flight_status_disclaimer = R.string.ifl_flight_status_disclaimer;
        public static final int ifl_infant = R.string.ifl_infant;
        public static final int ifl_infants = R.string.ifl_infants;
        public static final int ifl_ok = R.string.ifl_ok;
        public static final int ifl_sample_terminal_txt = R.string.ifl_sample_terminal_txt;
    }

    public static final class Color {
        public static final int ifl_blue = R.color.ifl_blue;
        public static final int ifl_cal_red = R.color.ifl_cal_red;
        public static final int ifl_cancel_color = R.color.ifl_cancel_color;
        public static final int ifl_confirmation_color = R.color.ifl_confirmation_color;
        public static final int ifl_gray_dark = R.color.ifl_gray_dark;
        public static final int ifl_gray_light = R.color.ifl_gray_light;
        public static final int ifl_gray_medium_dark = R.color.ifl_gray_medium_dark;
        public static final int ifl_gray_medium_light = R.color.ifl_gray_medium_light;
        public static final int ifl_ixi_orange = R.color.ifl_ixi_orange;
        public static final int ifl_ixibook_detail_page_hint = R.color.ifl_ixibook_detail_page_hint;
        public static final int ifl_ixibook_detail_page_light = R.color.ifl_ixibook_detail_page_light;
        public static final int ifl_ixibook_pax_can_color = R.color.ifl_ixibook_pax_can_color;
        public static final int ifl_ixibook_pax_cnf_color = R.color.ifl_ixibook_pax_cnf_color;
        public static final int ifl_ixibook_pax_ref_color = R.color.ifl_ixibook_pax_ref_color;
        public static final int ifl_orange_dark = R.color.ifl_orange_dark;
        public static final int ifl_red = R.color.ifl_red;
        public static final int ifl_text_light_black_color = R.color.ifl_text_light_black_color;
        public static final int ifl_trustyou_green = R.color.ifl_trustyou_green;
        public static final int ifl_white = R.color.ifl_white;
    }

    public static final class Drawable {
        public static final int ifl_ic_action_eticket = R.drawable.ifl_ic_action_eticket;
        public static final int ifl_ic_action_share = R.drawable.ifl_ic_action_share;
        public static final int ifl_ic_arrow_down = R.drawable.ifl_ic_arrow_down;
        public static final int ifl_ic_arrow_up = R.drawable.ifl_ic_arrow_up;
        public static final int ifl_ic_flight_filter = R.drawable.ifl_ic_flight_filter;
        public static final int ifl_ic_flight_filter_applied = R.drawable.ifl_ic_flight_filter_applied;
        public static final int ifl_ic_loader_flight = R.drawable.ifl_ic_loader_flight;
        public static final int ifl_ic_multiple_flights = R.drawable.ifl_ic_multiple_flights;
        public static final int ifl_ic_trip_flight_red = R.drawable.ifl_ic_trip_flight_red;
        public static final int ifl_placeholder_cashback_offers = R.drawable.ifl_placeholder_cashback_offers;
        public static final int ifl_placeholder_flight_landscape = R.drawable.ifl_placeholder_flight_landscape;
        public static final int ifl_placeholder_trip_portrait = R.drawable.ifl_placeholder_trip_portrait;
    }

    public static final class Anim {
        public static final int ifl_action_refresh = R.anim.ifl_action_refresh;
        public static final int ifl_slide_in_left = R.anim.ifl_slide_in_left;
        public static final int ifl_slide_in_right = R.anim.ifl_slide_in_right;
        public static final int ifl_slide_out_left = R.anim.ifl_slide_out_left;
        public static final int ifl_slide_out_right = R.anim.ifl_slide_out_right;
    }

    public static final class Style {
        public static final int AppCompatAlertDialogStyle = R.style.AppCompatAlertDialogStyle;
        public static final int DialogSlideAnim = R.style.DialogSlideAnim;
    }

    public static final class Attr {
        public static final int colorAccent = R.attr.colorAccent;
    }
}
