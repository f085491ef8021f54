/*
 * Shows seat-availability cells in a RecyclerView, each drawn by a SeatAvailabilityView that
 * reports its clicks back to this adapter. A click on a cell goes straight to the
 * SeatCellListener. A refresh click asks the listener through onFareRefresh; when it returns true,
 * the cell's position is added to selectedPositions and the cell's refresh animation starts. The
 * host removes positions with markRefreshed or clearRefreshing, and each rebind starts or stops
 * the animation from that set for cells that have no response yet.
 */
package com.jalrono.train.ixitrain.seatavailability.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.seatavailability.model.AvailabilityCell;
import com.jalrono.train.ixitrain.seatavailability.views.SeatAvailabilityView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AvailabilityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements SeatAvailabilityView.SeatAvailabilityCallbacks {

    /**
     * A true return from onFareRefresh means a refresh has begun and the cell should animate;
     * false leaves the cell unchanged.
     */
    public interface SeatCellListener {
        void onSeatClicked(AvailabilityCell availabilityStatus);

        boolean onFareRefresh(Integer position, AvailabilityCell availabilityStatus);
    }

    private Context context;
    private List<AvailabilityCell> seats;
    private SeatCellListener listener;
    /**
     * Holds indexes into seats rather than cells, so an entry points at the right cell only while
     * the list order stays unchanged.
     */
    private Set<Integer> selectedPositions = new HashSet<>();

    public AvailabilityAdapter(Context context, List<AvailabilityCell> seats) {
        this.context = context;
        this.seats = seats;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_seat_availability_calendar, parent, false);
        return new SeatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // With a null list or context the holder is left unbound.
        if (holder instanceof SeatViewHolder && seats != null && context != null) {
            final SeatViewHolder seatHolder = (SeatViewHolder) holder;
            final AvailabilityCell status = this.seats.get(position);
            if (status != null) {
                // Callbacks are set again on every bind because holders are recycled between
                // positions.
                seatHolder.seatView.setCallbacks(this);
                seatHolder.seatView.bind(status);

                // Check if the current item at the given position is selected.
                if (status.getResponse() == null) {
                    // Both branches are needed because views are reused: without the stop, a
                    // recycled view would keep animating for a cell that is not being refreshed.
                    if (selectedPositions.contains(position)) {
                        seatHolder.seatView.startRefreshAnimation();
                    } else {
                        seatHolder.seatView.stopRefreshAnimation();
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero items.
        return seats != null ? seats.size() : 0;
    }

    public void clearRefreshing() {
        if (selectedPositions != null) {
            selectedPositions.clear();
            // The full rebind that follows stops the animation on every response-less cell, since
            // the set is now empty.
            notifyDataSetChanged();
        }
    }

    /**
     * Positions that are not in the set are ignored. notifyDataSetChanged runs once for each
     * position removed, so clearing three positions triggers three full rebinds.
     */
    public void markRefreshed(List<Integer> positions) {
        if (positions != null && selectedPositions != null) {
            for (Integer position : positions) {
                if (selectedPositions.contains(position)) {
                    selectedPositions.remove(position);
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void setSeatCellListener(SeatCellListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRefreshClicked(AvailabilityCell availabilityStatus, SeatAvailabilityView seatView) {
        // The cell must be in seats. indexOf uses equals and returns the first match, so equal
        // cells that appear twice both resolve to the earlier position.
        if (availabilityStatus != null &&
                seats != null &&
                context != null && seats.contains(availabilityStatus)) {
            final int position = seats.indexOf(availabilityStatus);

            if (listener != null &&
                    listener.onFareRefresh(position, availabilityStatus)) {
                // With a null seatView the listener has already been asked to refresh, but no
                // position is recorded and no animation starts.
                if (seatView != null) {
                    selectedPositions.add(position);
                    seatView.startRefreshAnimation();
                }
            }
        }
    }

    @Override
    public void onAvailabilityClicked(AvailabilityCell availabilityStatus) {
        // The click is dropped when the cell is null or no listener is set.
        if (availabilityStatus != null && listener != null) {
            listener.onSeatClicked(availabilityStatus);
        }
    }

    public static final class SeatViewHolder extends RecyclerView.ViewHolder {
        public SeatAvailabilityView seatView;

        public SeatViewHolder(View itemView) {
            super(itemView);
            // The inflated layout must contain a SeatAvailabilityView with this id; the cast is
            // checked only at run time.
            seatView = (SeatAvailabilityView) itemView.findViewById(R.id.view_seat_availability);
        }
    }
}
