package com.jalrono.lib.bus.booking.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.booking.entity.BusItinerary;

/**
 * Footer of the trip details with cancel-ticket and book-return actions, which are forwarded to
 * the host activity.
 */
public class BusBookingFooterFragment extends Fragment {
    private static final String TAG = BusBookingFooterFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = BusBookingFooterFragment.class.getCanonicalName();

    private static final String KEY_BUS_ITINERARY = "KEY_BUS_ITINERARY";

    private TextView cancelTicketView;
    private TextView bookReturnView;

    private FooterActionListener listener;

    public static BusBookingFooterFragment newInstance(BusItinerary itinerary) {
        BusBookingFooterFragment fragment = new BusBookingFooterFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_BUS_ITINERARY, itinerary);
        fragment.setArguments(args);
        return fragment;
    }

    public BusBookingFooterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes.bus_fragment_footer_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // final so that both click handlers can capture it. Requires creation through newInstance.
        final BusItinerary itinerary = (BusItinerary) getArguments().getSerializable(KEY_BUS_ITINERARY);
        cancelTicketView = (TextView) view.findViewById(AppResources.IdRes.tv_cancel_ticket);
        bookReturnView = (TextView) view.findViewById(AppResources.IdRes.tv_book_return);

        bookReturnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener attached, nothing happens and nothing is tracked. Tracking runs
                // after the callback, so it is skipped if the callback throws.
                if (listener != null) {
                    listener.onBookReturn(itinerary);
                    JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "click_book_return_ticket");
                }
            }
        });

        cancelTicketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as book return: no listener means no action and no tracking event.
                if (listener != null) {
                    listener.onCancelTicket(itinerary);
                    JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "click_bus_cancel_ticket");
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the other booking fragments, this accepts a host that does not implement
        // FooterActionListener. Both actions then do nothing.
        if (context instanceof FooterActionListener) {
            this.listener = (FooterActionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that taps after detach are ignored.
        this.listener = null;
    }

    public interface FooterActionListener {
        void onCancelTicket(BusItinerary itinerary);

        void onBookReturn(BusItinerary itinerary);
    }
}
