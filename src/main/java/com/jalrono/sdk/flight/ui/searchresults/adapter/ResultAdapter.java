package com.jalrono.sdk.flight.ui.searchresults.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.entity.FlightCombination;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.util.FlightUtils;
import com.jalrono.sdk.flight.ui.R;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a results list: one flight combination each, with its times, stops and cheapest fare.
 * The list is the results screen's own; {@link #refresh()} redraws it after the screen changes it.
 */
public abstract class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    protected final FlightSearchRequest searchRequest;
    protected final List<IFlightResult> results;

    protected ResultAdapter(Context context, FlightSearchRequest searchRequest, List<IFlightResult> results) {
        this.context = context;
        this.searchRequest = searchRequest;
        this.results = results;
    }

    public List<IFlightResult> getResults() {
        return results;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    RecyclerView.ViewHolder inflate(ViewGroup parent, int layoutId) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)) {
        };
    }

    /** Fills a flight row; a row of several airlines shows the number of flights instead of one flight code. */
    void bindResult(View row, IFlightResult result, boolean selected) {
        FlightCombination combination = result.getFlightCombination();
        ImageView logo = row.findViewById(R.id.iv_airline);
        TextView number = row.findViewById(R.id.tv_flight_number);
        if (combination.hasMultipleAirlines()) {
            Picasso.with(context).cancelRequest(logo);
            logo.setImageResource(R.drawable.ifl_ic_multiple_flights);
            number.setText(combination.getFlights().size() + " flights");
        } else {
            Picasso.with(context).load(FlightUrlBuilder.buildAirlineLogoUrl(context,
                    combination.getFlights().get(0).getAirline().getCode())).into(logo);
            number.setText(combination.hasMultipleFlights() ? combination.getFlights().size() + " flights"
                    : combination.getFlights().get(0).getCode());
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        format.setTimeZone(combination.getDepartTimeZone());
        ((TextView) row.findViewById(R.id.tv_depart_time)).setText(format.format(combination.getDepartDate()));
        format.setTimeZone(combination.getArriveTimeZone());
        ((TextView) row.findViewById(R.id.tv_arrive_time)).setText(format.format(combination.getArriveDate()));
        long minutes = combination.getDuration() / 60000;
        ((TextView) row.findViewById(R.id.tv_duration)).setText(minutes >= 60
                ? String.format(Locale.ENGLISH, minutes % 60 == 0 ? "%dh" : "%dh %dm", minutes / 60, minutes % 60)
                : String.format(Locale.ENGLISH, "%dm", minutes));
        ((TextView) row.findViewById(R.id.tv_stops)).setText(new ChoiceFormat(new double[]{0, 1, ChoiceFormat.nextDouble(1)},
                new String[]{"non-stop", "1 stop", combination.getStops() + " stops"}).format(combination.getStops()));

        IFlightFare fare = FlightUtils.getCheapestFare(result);
        ((TextView) row.findViewById(R.id.tv_currency)).setText(CurrencyFormatter.getInstance().getDefaultCurrencySymbol());
        ((TextView) row.findViewById(R.id.tv_fare)).setText(fare == null ? "" : String.valueOf(fare.getEffectiveFare()));
        boolean earns = fare != null && fare.getEarnAmount() > 0;
        TextView earn = row.findViewById(R.id.tv_cashback);
        earn.setText(earns ? "Earn \u20B9" + fare.getEarnAmount() : "");
        earn.setVisibility(earns ? View.VISIBLE : View.INVISIBLE);
        row.findViewById(R.id.iv_cashback).setVisibility(earns ? View.VISIBLE : View.INVISIBLE);
        row.setSelected(selected);
    }
}
