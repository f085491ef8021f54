package com.jalrono.sdk.flight.ui.searchresults.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.ui.LoginManager;
import com.jalrono.sdk.flight.ui.R;

import java.util.List;

/**
 * One-way results (view type 0). A signed-out user also gets a sign-in row (view type 2) after the
 * first results, which the results screen answers with a sign-in.
 */
public class OneWayAdapter extends ResultAdapter {

    static final int RESULT = 0;
    static final int LOGIN = 2;
    private static final int LOGIN_ROW = 3;

    /** Told of the one-way list's events; the results screen handles its rows' clicks itself. */
    public interface OneWayAdapterListener {
    }

    private OneWayAdapterListener listener;

    public OneWayAdapter(Context context, FlightSearchRequest searchRequest, List<IFlightResult> results) {
        super(context, searchRequest, results);
    }

    public void setListener(OneWayAdapterListener listener) {
        this.listener = listener;
    }

    private int loginRow() {
        return LoginManager.getInstance().isLoggedIn() || results.isEmpty() ? -1 : Math.min(LOGIN_ROW, results.size());
    }

    /** The index in the results of the row at an adapter position of the given view type. */
    public int getResultPosition(int viewType, int position) {
        int loginRow = loginRow();
        return viewType == RESULT && loginRow >= 0 && position > loginRow ? position - 1 : position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == loginRow() ? LOGIN : RESULT;
    }

    @Override
    public int getItemCount() {
        return results.size() + (loginRow() >= 0 ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflate(parent, viewType == LOGIN ? R.layout.ifl_row_money_login : R.layout.ifl_row_flight_result);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == RESULT) {
            bindResult(holder.itemView, results.get(getResultPosition(RESULT, position)), false);
        }
    }
}
