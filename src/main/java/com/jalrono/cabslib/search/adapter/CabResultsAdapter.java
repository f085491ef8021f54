/*
 * Shows cab search results in a RecyclerView, one row per CabResult, and passes row taps to an
 * OnResultClickListener. setResults swaps in a new list and search request and redraws every row.
 * onBindViewHolder picks a row style: a fixed-fare row with a book button when the result has a
 * positive fare estimate and the request has a destination address, otherwise a shared-ride or
 * per-kilometre row. Each bind sets every view it depends on, because RecyclerView reuses rows
 * from earlier positions. setOnResultClickListener must be called before any row is tapped, since
 * the click handler calls the listener directly.
 */
package com.jalrono.cabslib.search.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.cabslib.R;
import com.jalrono.cabslib.search.models.CabFilter;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CabResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String logTag = CabResultsAdapter.class.getSimpleName();

    private Context context;

    /**
     * Holds the list given to the constructor as that same object, so setResults clears and
     * refills the caller's list rather than replacing it.
     */
    private List<CabResult> results;

    /**
     * Read in onBindViewHolder only when a result has a fare estimate, to check for a destination
     * address.
     */
    private CabSearchRequest searchRequest;

    private OnResultClickListener listener;

    /**
     * Sets the results.
     *
     * @param results the new results
     * @param searchRequest the search request
     */
    public void setResults(List<CabResult> results, CabSearchRequest searchRequest) {
        // A null list is ignored, so the old rows and the old search request both stay.
        if (results != null) {
            if (this.results == null) {
                this.results = new ArrayList<CabResult>();
            }
            // Copying first keeps the rows when the caller passes this adapter's own list back:
            // without the copy, clear() would empty the source before addAll() read it.
            List<CabResult> newResults = new ArrayList<CabResult>(results);
            this.results.clear();
            this.results.addAll(newResults);
            this.searchRequest = searchRequest;
            // Redraws every row, since the new list may differ in size and order.
            notifyDataSetChanged();
        }
    }

    /**
     * Instantiates a new cab results adapter.
     *
     * @param context the context
     * @param results the results
     * @param searchRequest the search request
     */
    public CabResultsAdapter(Context context, List<CabResult> results, CabSearchRequest searchRequest) {
        this.context = context;
        this.results = results;
        this.searchRequest = searchRequest;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates this one layout, so getItemViewType has no effect on how rows
        // look.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cab_row_online_result, parent, false);
        return new ResultViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates ResultViewHolder instances.
        final ResultViewHolder resultHolder = (ResultViewHolder) holder;
        final CabResult result = results.get(position);

        resultHolder.providerLogo.setContentDescription(result.getCabProvider().getCabProviderName());
        // Hidden first because a reused row may still show it from an earlier bind; only the
        // fixed-fare branch below turns it back on.
        resultHolder.bookOnlineContainer.setVisibility(View.GONE);

        // The result's own display name wins, then the filter's display name, and the label is
        // hidden when neither exists.
        if (StringUtils.isNotEmpty(result.getDisplayName())) {
            resultHolder.typeText.setText(result.getDisplayName());
            resultHolder.typeText.setVisibility(View.VISIBLE);
        } else if (result.getCabFilter() != null) {
            resultHolder.typeText.setText(result.getCabFilter().getDisplayName());
            resultHolder.typeText.setVisibility(View.VISIBLE);
        } else {
            resultHolder.typeText.setVisibility(View.GONE);
        }

        // The number is followed by the space_min string, so a duration of 12 shows as "12" plus
        // that suffix.
        resultHolder.durationText.setText(String.valueOf(result.getDuration())
                + resultHolder.durationText.getContext().getString(R.string.space_min));
        resultHolder.durationText.setVisibility(View.VISIBLE);

        resultHolder.providerLogo.setVisibility(View.VISIBLE);

        String surchargeLabel = result.getSurchargeText();
        if (StringUtils.isNotEmpty(surchargeLabel)) {
            resultHolder.surchargeText.setVisibility(View.VISIBLE);
            resultHolder.surchargeText.setText(surchargeLabel);
        } else {
            resultHolder.surchargeText.setVisibility(View.GONE);
        }

        // All three conditions are needed: with a low estimate of 0 or no destination address, the
        // row falls through to the shared or per-km layout even when an estimate exists.
        if (result.getFareEstimate() != null && StringUtils.isNotEmpty(searchRequest.getDestinationAddress())
                && result.getFareEstimate().getLowEstimate() > 0) {

            resultHolder.fixedFareText.setText(result.getFareEstimate().getEstimate());
            resultHolder.fixedFareDescText.setText(resultHolder.fixedFareDescText.getContext()
                    .getString(R.string.approx_fare));
            resultHolder.fixedFareDescText.setGravity(Gravity.LEFT);

            resultHolder.fixedFareText.setVisibility(View.VISIBLE);
            resultHolder.fixedFareDescText.setVisibility(View.VISIBLE);
            resultHolder.bookButton.setText(resultHolder.bookButton.getContext().getString(
                    R.string.book_caps));

            resultHolder.fixedFareContainer.setVisibility(View.VISIBLE);
            resultHolder.bookOnlineContainer.setVisibility(View.VISIBLE);
            resultHolder.farePerKmContainer.setVisibility(View.GONE);
            resultHolder.shareContainer.setVisibility(View.GONE);

        } else {
            // Shared rides show seats and a description in place of the per-km block;
            // bookOnlineContainer stays hidden from the reset above.
            if (result.isShared()) {
                resultHolder.shareContainer.setVisibility(View.VISIBLE);
                resultHolder.fixedFareContainer.setVisibility(View.GONE);
                resultHolder.farePerKmContainer.setVisibility(View.GONE);
                resultHolder.descriptionText.setText(result.getDescription());
                // A result with 4 seats reads "Max 4 Seats".
                resultHolder.sharingCapacityText.setText("Max " + result.getNoOfSeats() + " Seats");
            } else {
                resultHolder.bookOnlineContainer.setVisibility(View.GONE);
                resultHolder.shareContainer.setVisibility(View.GONE);
                resultHolder.farePerKmContainer.setVisibility(View.VISIBLE);
                resultHolder.fixedFareContainer.setVisibility(View.VISIBLE);
            }

            // With no night fare text, the description cell shows a centred "-" and the fare value
            // is hidden.
            String fare = result.getNightFareText(true);
            if (StringUtils.isNotEmpty(fare)) {
                resultHolder.fixedFareText.setVisibility(View.VISIBLE);
                resultHolder.fixedFareDescText.setVisibility(View.VISIBLE);
                resultHolder.fixedFareDescText.setGravity(Gravity.LEFT);
                resultHolder.fixedFareText.setText(fare);
                resultHolder.fixedFareDescText.setText(result.getMinimumFareText());
            } else {
                resultHolder.fixedFareDescText.setText("-");
                resultHolder.fixedFareDescText.setGravity(Gravity.CENTER);
                resultHolder.fixedFareText.setVisibility(View.GONE);
            }

            // Reuses the fare variable for the distance fare text; the per-minute text, when
            // present, becomes its description.
            fare = result.getNightDistanceFareText(true);
            if (StringUtils.isNotEmpty(fare)) {
                resultHolder.farePerKmText.setText(fare);
                resultHolder.farePerKmDescText.setGravity(Gravity.LEFT);
                resultHolder.farePerKmText.setVisibility(View.VISIBLE);
                resultHolder.farePerKmDescText.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty(result.getPerMinuteFareText(true))) {
                    resultHolder.farePerKmDescText.setText(result.getPerMinuteFareText(true));
                } else {
                    resultHolder.farePerKmDescText.setVisibility(View.GONE);
                }
            } else {
                resultHolder.farePerKmDescText.setText("-");
                // Set visible again because the per-minute branch above may have hidden this view
                // in an earlier bind of the same reused row.
                resultHolder.farePerKmDescText.setVisibility(View.VISIBLE);
                resultHolder.farePerKmDescText.setGravity(Gravity.CENTER);
                resultHolder.farePerKmText.setVisibility(View.GONE);
            }
        }

        applyVehicleIcon(result, resultHolder.providerLogo);
        // The listener field is read at tap time, not at bind time, so a listener set after
        // binding still receives clicks.
        resultHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onResultClick(result);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, possible when the constructor gets null, gives zero rows.
        return results == null ? 0 : results.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Returns 2 for an online result that is last or is followed by an offline one, and 1 for
        // every other row; for [online, online, offline] the types are 1, 2, 1.
        final CabResult result = results.get(position);
        if (result.getCabProvider().isOnline()) {
            if ((position + 1) >= results.size()
                    || results.get(position + 1).getCabProvider().isOffline()) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * Sets the on result click listener.
     *
     * @param listener the new on result click listener
     */
    public void setOnResultClickListener(OnResultClickListener listener) {
        this.listener = listener;
    }

    public static interface OnResultClickListener {
        void onResultClick(CabResult result);
    }

    /**
     * Any type other than the four matched names, including a null type or a missing filter, keeps
     * the sedan icon; matching ignores case, so "AUTO" selects the auto icon.
     */
    private void applyVehicleIcon(CabResult result, ImageView imageView) {
        int icon = R.drawable.ic_sedan;
        CabFilter filter = result.getCabFilter();
        if (filter != null) {
            String vehicleType = filter.getType();
            if ("auto".equalsIgnoreCase(vehicleType)) {
                icon = R.drawable.ic_auto;
            } else if ("hatchback".equalsIgnoreCase(vehicleType)) {
                icon = R.drawable.ic_hatchback;
            } else if ("share".equalsIgnoreCase(vehicleType)) {
                icon = R.drawable.ic_share;
            } else if ("bike".equalsIgnoreCase(vehicleType)) {
                icon = R.drawable.ic_bike_listing;
            }
        }

        imageView.setColorFilter(imageView.getContext().getResources()
                .getColor(R.color.gray_dark), PorterDuff.Mode.MULTIPLY);
        imageView.setBackgroundResource(icon);
    }

    /**
     * Looks up each child view once when the row is created, so binds do no view searches.
     */
    public static final class ResultViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        public ImageView providerLogo;
        public TextView typeText;
        public TextView durationText;
        public TextView fixedFareText;
        public TextView fixedFareDescText;
        public TextView farePerKmText;
        public TextView farePerKmDescText;

        private TextView bookButton;
        private TextView surchargeText;
        private TextView sharingCapacityText;
        private TextView descriptionText;

        private LinearLayout bookOnlineContainer;
        private LinearLayout farePerKmContainer;
        private LinearLayout shareContainer;
        private LinearLayout fixedFareContainer;

        public ResultViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            providerLogo = (ImageView) itemView.findViewById(R.id.iv_cab_provider);
            typeText = (TextView) itemView.findViewById(R.id.tv_cab_type);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            fixedFareText = (TextView) itemView.findViewById(R.id.tv_fixed_fare);
            fixedFareDescText = (TextView) itemView.findViewById(R.id.tv_fixed_fare_desc);
            farePerKmText = (TextView) itemView.findViewById(R.id.tv_fare_per_km);
            farePerKmDescText = (TextView) itemView.findViewById(R.id.tv_fare_per_km_desc);
            bookButton = (TextView) itemView.findViewById(R.id.btn_book_cab_online);
            surchargeText = (TextView) itemView.findViewById(R.id.tv_surcharge);
            sharingCapacityText = (TextView) itemView.findViewById(R.id.tv_sharing_capacity);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_cab_description);

            bookOnlineContainer = (LinearLayout) itemView
                    .findViewById(R.id.ll_book_online_container);
            farePerKmContainer = (LinearLayout) itemView.findViewById(R.id.ll_fare_per_km);
            shareContainer = (LinearLayout) itemView.findViewById(R.id.ll_share_container);
            fixedFareContainer = (LinearLayout) itemView.findViewById(R.id.ll_fixed_fare);
        }
    }
}
