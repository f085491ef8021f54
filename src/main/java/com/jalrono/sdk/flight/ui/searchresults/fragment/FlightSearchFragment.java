package com.jalrono.sdk.flight.ui.searchresults.fragment;

import com.jalrono.sdk.flight.base.entity.FlightPollResponse;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.InboundFlightResult;
import com.jalrono.sdk.flight.base.entity.OneWayFlightPollResponse;
import com.jalrono.sdk.flight.base.entity.OutboundFlightResult;
import com.jalrono.sdk.flight.base.entity.ReturnFlightPollResponse;
import com.jalrono.sdk.flight.base.entity.ReturnFlightResult;
import com.jalrono.sdk.flight.base.polling.PollFragment;

/**
 * Searches again and follows one result, named by its fare key ("onward+return" for a return trip),
 * through the polls.
 */
public class FlightSearchFragment extends PollFragment implements PollFragment.PollListener {

    public static final String TAG = FlightSearchFragment.class.getSimpleName();

    public interface Callbacks {
        void onSearchResponseReceived(FlightSearchResponse searchResponse);

        void onFlightResultReceived(IFlightResult flightResult);

        void onNoFlightsFound();

        void onSearchError();
    }

    private Callbacks callbacks;

    public static FlightSearchFragment newInstance(FlightSearchRequest request, String fareKey) {
        FlightSearchFragment fragment = new FlightSearchFragment();
        fragment.setArguments(PollFragment.newInstance(request).getArguments());
        fragment.getArguments().putString("KEY_FARE_KEY", fareKey);
        fragment.setPollListener(fragment);
        return fragment;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onSearchResponse(FlightSearchResponse searchResponse) {
        callbacks.onSearchResponseReceived(searchResponse);
    }

    @Override
    public void onPollResponse(FlightPollResponse response) {
        String[] keys = getArguments().getString("KEY_FARE_KEY").split("\\+");
        IFlightResult result = null;
        if (response instanceof OneWayFlightPollResponse) {
            result = ((OneWayFlightPollResponse) response).getFareKeyToFlightResult().get(keys[0]);
        } else if (response instanceof ReturnFlightPollResponse && keys.length == 2) {
            OutboundFlightResult outbound = ((ReturnFlightPollResponse) response)
                    .getOutboundFareKeyToOutboundFlightResult().get(keys[0]);
            InboundFlightResult inbound = outbound == null ? null : outbound.getInboundFareKeyToFlightResult().get(keys[1]);
            if (inbound != null) {
                result = new ReturnFlightResult(outbound.getFlightCombination(), inbound.getFlightCombination(), inbound.getFares());
            }
        }
        if (result != null) {
            callbacks.onFlightResultReceived(result);
        }
    }

    @Override
    public void onPollingComplete() {
        callbacks.onNoFlightsFound();
    }

    @Override
    public void onPollingError() {
        callbacks.onSearchError();
    }
}
