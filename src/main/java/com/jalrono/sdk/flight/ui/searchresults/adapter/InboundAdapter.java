package com.jalrono.sdk.flight.ui.searchresults.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.InboundFlightResult;
import com.jalrono.sdk.flight.base.entity.OutboundFlightResult;
import com.jalrono.sdk.flight.ui.R;

import java.util.List;

/**
 * The return flights that go with the onward flight picked; each row's fare is the fare of the pair.
 */
public class InboundAdapter extends ResultAdapter {

    private InboundFlightResult selectedResult;
    private int selectedPosition;

    public InboundAdapter(Context context, FlightSearchRequest searchRequest, List<IFlightResult> results) {
        super(context, searchRequest, results);
    }

    public InboundFlightResult getSelectedResult() {
        return selectedResult;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedResult(OutboundFlightResult outboundResult, InboundFlightResult result, int position) {
        selectedResult = result;
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflate(parent, R.layout.ifl_row_flight_result_round_trip);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IFlightResult result = results.get(position);
        bindResult(holder.itemView, result, selectedResult != null && selectedResult.getKey().equals(result.getKey()));
    }
}
