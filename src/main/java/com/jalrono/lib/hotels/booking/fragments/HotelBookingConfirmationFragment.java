/*
 * Shows the result of a completed hotel booking: the hotel's name, address and image, the booking
 * response's presentation message, the stay dates, the guest and room counts, the provider logo, a
 * call-the-hotel row and the amount payable. newInstance packs the hotel, search request, booking
 * response and provider into the arguments. onCreate reads them back into fields, and onCreateView
 * fills the views from those fields. The host activity receives the View booking tap through
 * Callbacks if it implements that interface, which onAttach checks and onDetach clears.
 */
package com.jalrono.lib.hotels.booking.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.booking.entity.HotelBookingResponse;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Use the {@link HotelBookingConfirmationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HotelBookingConfirmationFragment extends Fragment {

    public static final String TAG = HotelBookingConfirmationFragment.class.getSimpleName();

    public static final String TAG2 = HotelBookingConfirmationFragment.class.getCanonicalName();

    /**
     * Argument keys: newInstance stores each value with putSerializable and onCreate reads it back
     * with getSerializable.
     */
    public final static String KEY_PROVIDER = "KEY_PROVIDER";

    private final static String KEY_HOTEL = "KEY_HOTEL";

    private final static String KEY_BOOKING_RESPONSE = "KEY_BOOKING_RESPONSE";

    private final static String KEY_SEARCH_REQUEST = "KEY_SEARCH_REQUEST";

    private TextView tvBookingId;

    private TextView tvHotelName;

    private TextView tvPaybleAmount;

    private ImageView ivBookingStatus;

    private Callbacks mListener;

    private TextView tvViewBooking;

    private Hotel hotel;

    private HotelSearchRequest hotelSearchRequest;

    private Provider provider;

    private ImageView ivProviderLogo;

    private TextView tvBookingContact;

    private LinearLayout llContactBooking;

    private TextView tvBookingDates;

    private TextView tvGuestsCount;

    private TextView tvRoomCount;

    private HotelBookingResponse bookingResponse;

    private ImageView ivHotelImage;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment HotelBookingConfirmationFragment.
     */

    public static HotelBookingConfirmationFragment newInstance(Hotel hotel, HotelSearchRequest searchRequest, HotelBookingResponse bookingResponse, Provider provider) {
        HotelBookingConfirmationFragment bookingConfirmationFragment = new HotelBookingConfirmationFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_HOTEL, hotel);
        args.putSerializable(KEY_PROVIDER, provider);
        args.putSerializable(KEY_SEARCH_REQUEST, searchRequest);
        args.putSerializable(KEY_BOOKING_RESPONSE, bookingResponse);
        bookingConfirmationFragment.setArguments(args);
        return bookingConfirmationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance; each cast assumes the value stored under that key has the matching type.
        hotel = (Hotel)getArguments().getSerializable(KEY_HOTEL);
        provider = (Provider)getArguments().getSerializable(KEY_PROVIDER);
        hotelSearchRequest = (HotelSearchRequest)getArguments().getSerializable(KEY_SEARCH_REQUEST);
        bookingResponse = (HotelBookingResponse)getArguments().getSerializable(KEY_BOOKING_RESPONSE);
    }

    /**
     * Fills the stay rows only from the search request. The dates row is set only when both
     * check-in and check-out are present; otherwise it keeps whatever the layout provides.
     */
    private void setStayDetails(HotelSearchRequest searchRequest) {
        StringBuilder sb = new StringBuilder();
        if (searchRequest.getCheckInDate() != null && searchRequest.getCheckOutDate() != null) {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
            sb.append(format.format(searchRequest.getCheckInDate()) + " - " + format.format(searchRequest.getCheckOutDate()));
            tvBookingDates.setText(sb.toString());
        }

        // The limits 0 and the smallest double above 1 split counts into two ranges: 0 and 1 pick
        // the singular string, and anything above 1 picks the plural. So 1 gives "1 " plus the
        // guest string, and 3 gives "3 " plus the guests string.
        ChoiceFormat guestCountFormat = new ChoiceFormat(new double[] {
                0, ChoiceFormat.nextDouble(1)
        }, new String[] {
                getString(R.string.guest), getString(R.string.guests)
        });
        tvGuestsCount.setText(searchRequest.getAdultCount() + " " + guestCountFormat.format(searchRequest.getAdultCount()));

        // Same two-range rule for rooms: a room count of 2 selects the rooms string, 1 the room
        // string.
        ChoiceFormat roomCountFormat = new ChoiceFormat(new double[] {
                0, ChoiceFormat.nextDouble(1)
        }, new String[] {
                getString(R.string.room), getString(R.string.rooms)
        });
        tvRoomCount.setText(searchRequest.getRoomCount() + " " + roomCountFormat.format(searchRequest.getRoomCount()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_confirmation, container, false);

        initViews(view);

        tvViewBooking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens when no activity listener is attached. Otherwise the tap is
                // tracked as an analytics event before the response's booking id is handed to the
                // host.
                if (mListener != null) {
                    JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "my_booking_clicked");
                    mListener.onViewBooking(bookingResponse.getBookingId());
                }
            }
        });

        // Name and address end up in one TextView, joined by a comma and a space.
        tvHotelName.setText(hotel.getName());
        tvHotelName.append(", " + hotel.getAddress());

        tvBookingId.setText(bookingResponse.getPresentationMessage());
        // Without an mId the placeholder drawable is shown directly. With one, Picasso loads the
        // medium-size entity image and shows the same placeholder while loading.
        if (hotel.getMId() != null) {
            Picasso.with(getActivity().getApplicationContext())
                    .load(ImageUtils.getEntityImageUrl(hotel.getMId(), ImageUtils.Transform.MEDIUM))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape).into(ivHotelImage);
        } else {
            ivHotelImage.setImageResource(R.drawable.pnr_placeholder_hotel_landscape);
        }

        setStayDetails(hotelSearchRequest);

        // The provider logo is loaded from a URL that UrlBuilder builds from the provider id.
        String logoUrl = UrlBuilder.getProviderLogoUrl(getActivity(), provider.getProviderId());
        Picasso.with(getActivity().getApplicationContext()).load(logoUrl).into(ivProviderLogo);

        // The knowlarity number is preferred over the plain contact number when both exist. If the
        // chosen value holds several numbers separated by commas, only the first is kept, so "A,B"
        // becomes "A". The number is appended to the row's text and stored as its tag for the
        // click listener below.
        if (hotel.getKnowlarityNumber() != null || hotel.getContactNumber() != null) {
            String contactNumber = hotel.getKnowlarityNumber() != null ? hotel.getKnowlarityNumber() : hotel.getContactNumber();
            if (contactNumber.contains(",")) {
                contactNumber = contactNumber.split(",")[0];
            }
            tvBookingContact.append(contactNumber);
            llContactBooking.setTag(contactNumber);
        }
        llContactBooking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is only set when the hotel has a contact number
                Object tag = v.getTag();
                String contactNumber = tag != null ? tag.toString() : null;
                if (contactNumber != null) {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // placing the call. The call event is tracked only after startActivity
                        // returns, and when no app can handle the intent a toast is shown instead.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactNumber)));
                        JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(),
                                        "Call", "hotel", hotel.getCityName() + "_" + hotel.getName() + "_" + contactNumber);
                    } catch (ActivityNotFoundException ae) {
                        SuperToast.create(getActivity(),"Device does not support call", 2750)
                                .show();
                    }
                }
            }
        });

        // The currency symbol comes from the provider's currency when it has one, otherwise from
        // the hotel's, and is placed directly before the response total with no space.
        if (provider.getCurrency() != null) {
            tvPaybleAmount.setText(CurrencyConverter.getInstance().getCurrencySymbol(provider.getCurrency()) + bookingResponse.getTotal());
        } else {
            tvPaybleAmount.setText(CurrencyConverter.getInstance().getCurrencySymbol(hotel.getCurrency())
                    + bookingResponse.getTotal());
        }

        return view;
    }

    /**
     * Must run before onCreateView touches any view, since every view field stays null until it is
     * looked up here.
     */
    private void initViews(View view) {
        tvBookingId = (TextView)view.findViewById(R.id.tv_booking_id);
        tvHotelName = (TextView)view.findViewById(R.id.tv_hotel_name);
        tvPaybleAmount = (TextView)view.findViewById(R.id.tv_payble_amount);
        tvViewBooking = (TextView)view.findViewById(R.id.btn_view_booking);
        tvBookingContact = (TextView)view.findViewById(R.id.tv_booking_contact);
        ivBookingStatus = (ImageView)view.findViewById(R.id.iv_boking_status);
        ivProviderLogo = (ImageView)view.findViewById(R.id.iv_provider_logo);
        ivHotelImage = (ImageView)view.findViewById(R.id.iv_hotel_image);
        llContactBooking = (LinearLayout)view.findViewById(R.id.ll_contact_booking);
        tvBookingDates = (TextView)view.findViewById(R.id.tv_stay_details);
        tvGuestsCount = (TextView)view.findViewById(R.id.tv_guest_count);
        tvRoomCount = (TextView)view.findViewById(R.id.tv_room_count);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement Callbacks is accepted; the listener then stays null
        // and View booking taps are ignored.
        if (activity instanceof Callbacks) {
            mListener = (Callbacks)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity to open the booking identified by the given id.
     */
    public interface Callbacks {

        public void onViewBooking(String bookingId);

    }

}
