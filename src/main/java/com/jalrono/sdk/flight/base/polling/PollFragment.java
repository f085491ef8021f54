package com.jalrono.sdk.flight.base.polling;

import com.jalrono.sdk.flight.base.entity.FlightPollResponse;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.search.FlightSearchFragment;

/**
 * The headless search and poll of a results screen: the search fragment's work, reported to a
 * {@link PollListener}.
 */
public class PollFragment extends FlightSearchFragment {

    public static final String TAG = PollFragment.class.getSimpleName();

    public interface PollListener {
        void onSearchResponse(FlightSearchResponse searchResponse);

        void onPollResponse(FlightPollResponse response);

        void onPollingComplete();

        void onPollingError();
    }

    public static PollFragment newInstance(FlightSearchRequest request) {
        PollFragment fragment = new PollFragment();
        fragment.setArguments(FlightSearchFragment.newInstance(request).getArguments());
        return fragment;
    }

    public void setPollListener(final PollListener listener) {
        setListener(new SearchListener() {
            @Override
            public void onSearchComplete(FlightSearchResponse response) {
                listener.onSearchResponse(response);
            }

            @Override
            public void onSearchFailed() {
                listener.onPollingError();
            }

            @Override
            public void onPollUpdate(FlightPollResponse pollResult) {
                listener.onPollResponse(pollResult);
            }

            @Override
            public void onPollingFinished() {
                listener.onPollingComplete();
            }
        });
    }
}
