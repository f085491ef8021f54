package com.jalrono.sdk.flight.ui.booking.helper;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.base.entity.trip.FlightStatus;
import com.jalrono.sdk.flight.ui.common.FlightStatusHelper2;

/**
 * Shows the live status of a trip's current flight: the tracked status, else delayed or on time.
 */
public final class TripStatusFormatter {

    private TripStatusFormatter() {
    }

    public static void showStatus(Context context, TextView statusText, FlightSegment segment) {
        if (segment == null) {
            return;
        }
        FlightStatus status = segment.getFlightStatus();
        if (status != null) {
            statusText.setText(status.getStatusMessage());
            statusText.setTextColor(ContextCompat.getColor(context, FlightStatusHelper2.getStatusColor(status)));
        } else if (segment.isDepartureDelayed() || segment.isArrivalDelayed()) {
            statusText.setText("DELAYED");
            statusText.setTextColor(ContextCompat.getColor(context, FlightStatusHelper2.getStatusColor(FlightStatus.DN)));
        } else {
            statusText.setText("ON TIME");
            statusText.setTextColor(ContextCompat.getColor(context, FlightStatusHelper2.getStatusColor(FlightStatus.S)));
        }
    }
}
