/*
 * Shows the details of an existing hotel booking: a stay summary, the amount payable, the guest
 * name, the check-in and check-out dates and the number of days. newInstance stores the
 * HotelBooking in the arguments, onCreate reads it back, and onCreateView fills the views from it.
 * The listener is not taken from the activity but set through setCallBack, and it is notified
 * synchronously while the view is being built.
 */
package com.jalrono.lib.hotels.booking.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.booking.entity.HotelBooking;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.DateUtils;

import java.text.ChoiceFormat;

/**
 * Use the {@link HotelBookingDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HotelBookingDetailFragment extends Fragment {

    public final static String KEY_BOOKING = "KEY_BOOKING";

    public static final String TAG = HotelBookingDetailFragment.class.getSimpleName();

    public static final String TAG2 = HotelBookingDetailFragment.class.getCanonicalName();

    private TextView tvPaybleAmount;

    private TextView tvPaidAtHotel;

    private TextView tvGuestName;

    private Callbacks mListener;

    private TextView tvStayDetails;

    /**
     * Null when the fragment has no arguments; onCreateView uses it without a check, so the
     * fragment must be created through newInstance.
     */
    private HotelBooking booking;

    private TextView tvCheckIndate;

    private TextView tvCheckOutDate;

    private TextView tvNumberOfDays;

    private void initViews(View view) {
        tvPaybleAmount = (TextView)view.findViewById(R.id.tv_payble_amount);
        tvPaidAtHotel = (TextView)view.findViewById(R.id.tv_paid_at_hotel);
        tvGuestName = (TextView)view.findViewById(R.id.tv_guest_name);
        tvStayDetails = (TextView)view.findViewById(R.id.tv_stay_details);
        tvPaybleAmount = (TextView)view.findViewById(R.id.tv_payble_amount);
        tvCheckIndate = (TextView)view.findViewById(R.id.tv_checkin_date);
        tvCheckOutDate = (TextView)view.findViewById(R.id.tv_checkout_date);
        tvNumberOfDays = (TextView)view.findViewById(R.id.tv_no_of_days);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment HotelBookingDetailFragment.
     */

    public static HotelBookingDetailFragment newInstance(HotelBooking booking) {
        HotelBookingDetailFragment fragment = new HotelBookingDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOKING, booking);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            booking = (HotelBooking)getArguments().getSerializable(KEY_BOOKING);
        }
    }

    /**
     * Builds one multi-line string: the hotel name, then the address on its own line if present,
     * then a counts line. With a name, no address, 2 guests and 1 room, the text is the name, a
     * newline, "2 " plus the guests string, ", 1 " and the room string.
     */
    private void setStayDetails(HotelBooking booking) {
        StringBuilder sb = new StringBuilder();
        if (booking.getHotelName() != null) {
            sb.append(booking.getHotelName());
        }
        if (booking.getHotelAddress() != null) {
            sb.append("\n" + booking.getHotelAddress());
        }
        // 0 and 1 select the singular string and anything above 1 the plural, because the second
        // limit is the smallest double greater than 1.
        ChoiceFormat guestCountFormat = new ChoiceFormat(new double[] {
                0, ChoiceFormat.nextDouble(1)
        }, new String[] {
                getResources().getString(R.string.guest), getResources().getString(R.string.guests)
        });
        sb.append("\n").append(booking.getGuestCount() + " " + guestCountFormat.format(booking.getGuestCount()));

        ChoiceFormat roomCountFormat = new ChoiceFormat(new double[] {
                0, ChoiceFormat.nextDouble(1)
        }, new String[] {
                getResources().getString(R.string.room), getResources().getString(R.string.rooms)
        });
        sb.append(", " + booking.getNumRoom() + " " + roomCountFormat.format(booking.getNumRoom()));
        tvStayDetails.setText(sb.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_booking_detail, container, false);

        initViews(view);

        setStayDetails(booking);

        // The symbol is the current app-wide currency, not one stored on the booking, and is
        // followed directly by the booking total.
        tvPaybleAmount.setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol() + booking.getTotal());

        // When the booking has no guest name, the signed-in user's email and profile id from
        // SocialManager are shown instead, separated by a space.
        if (booking.getGuestName() != null) {
            tvGuestName.setText("" + booking.getGuestName());
        } else {
            tvGuestName.setText(SocialManager.getInstance().getEmail()
                            + " " + SocialManager.getInstance().getProfileId());
        }

        // Whole days are counted by rounding the millisecond gap to the nearest day, so a 23- or
        // 25-hour gap across a clock change gives 1 day.
        long diff = booking.getCheckOut().getTime() - booking.getCheckIn().getTime();
        int days = (int)Math.round(diff / (double) DateUtils.MILLIS_PER_DAY);
        // Same singular/plural split for the rounded day count: 1 gives the day string and 4 gives
        // the days string.
        ChoiceFormat dayChoiceFormat = new ChoiceFormat(new double[] {
                0, ChoiceFormat.nextDouble(1)
        }, new String[] {
                getResources().getString(R.string.day), getResources().getString(R.string.days)
        });
        String dayString = dayChoiceFormat.format(days);
        String daysAndDayString = days + " " + dayString;

        tvNumberOfDays.setText(daysAndDayString);
        tvCheckOutDate.setText(DateUtils.formatDate(booking.getCheckOut(), "dd MMM"));
        tvCheckIndate.setText(DateUtils.formatDate(booking.getCheckIn(), "dd MMM"));

        // The callback fires during onCreateView, so it reaches the listener only if setCallBack
        // was called before the view was created.
        if (mListener != null) {
            mListener.onCoverImageLoaded(booking);
        }

        // The pay-at-hotel note is hidden for cancelled bookings and for bookings whose check-in
        // is before today; otherwise it keeps its layout visibility.
        if (booking.isCancelled() || DateUtils.isBeforeToday(booking.getCheckIn())) {
            tvPaidAtHotel.setVisibility(View.GONE);
        }

        return view;
    }

    public static interface Callbacks {
        public void onCoverImageLoaded(HotelBooking booking);
    }

    public void setCallBack(Callbacks callbacks) {
        mListener = callbacks;
    }

}
