/*
 * Shows how PNR booking statuses have changed in past cases for one passenger on a train
 * itinerary. The itinerary and the passenger both come from intent extras. The screen shows the
 * passenger's current status in its status colour and a disclaimer naming the train and its
 * boarding and deboarding stations, then starts a PnrTrendLoader. A progress dialog stays up while
 * the loader runs. A null or empty result shows a toast and closes the screen, while a non-empty
 * list becomes the data for a RecyclerView adapter of trend rows.
 */
package com.jalrono.train.ixitrain;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.helper.ProgressDialogHelper;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.mypnrlib.model.PNRStatusEnum;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;
import com.jalrono.train.ixitrain.loader.PnrTrendLoader;
import com.jalrono.train.ixitrain.model.PnrTrend;

import java.util.List;

public class TrainPntTrendsActivity extends BaseAppCompatActivity {

    private RecyclerView trendsList;
    /**
     * Set only in onLoadFinished, just before the adapter that reads it is attached, so it is
     * never null while TrendsAdapter is in use.
     */
    private List<PnrTrend> trends;
    private TextView currentStatusText, disclaimerText;
    private TrainItinerary pnrItinerary;
    private TrainPax selectedPax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pnr_trends);

        getSupportActionBar().setTitle(R.string.trends);

        // Both extras must be present, because getExtras() is read without checks and both values
        // are used right away.
        pnrItinerary = (TrainItinerary) getIntent().getExtras().getSerializable("KEY_PNR_INFO");
        selectedPax = (TrainPax) getIntent().getExtras().getSerializable("KEY_SELECTED_PAX");

        initViews();
        currentStatusText.setText(selectedPax.getStatus());
        // The text colour is the colour resource that PNRStatusEnum maps the status string to.
        currentStatusText.setTextColor(
                ContextCompat.getColor(this, PNRStatusEnum.getStatusColor(selectedPax.getStatus())));
        // The format string takes three values in order: train name, boarding station and
        // deboarding station.
        disclaimerText.setText(String.format(getString(R.string.trends_disclaimer),
                pnrItinerary.getTrainName(),
                pnrItinerary.getBoardingStationName(), pnrItinerary.getDeboardingStationName()));

        loadTrends();

        BannerAdFragment.attach(
                getSupportFragmentManager(),
                R.id.fl_ad_container,
                BannerAdFragment.Size.BANNER);
    }

    private void initViews() {
        trendsList = (RecyclerView) findViewById(R.id.rv_trends);
        currentStatusText = (TextView) findViewById(R.id.tv_current_status);
        disclaimerText = (TextView) findViewById(R.id.tv_disclaimer);

        LinearLayoutManager linearLayoutManager =  new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        trendsList.setLayoutManager(linearLayoutManager);
    }

    private void loadTrends() {
        Bundle args = new Bundle();
        args.putSerializable("KEY_PNR_INFO", pnrItinerary);
        // restartLoader with id 13647 replaces any loader already under that id, and forceLoad
        // starts loading at once. The bundle carries the itinerary, while onCreateLoader builds
        // the loader from the activity's fields.
        getSupportLoaderManager().restartLoader(13647, args, loaderCallbacks).forceLoad();
    }

    /**
     * Binds one trend per row, reading each value from trends by position.
     */
    private final class TrendsAdapter extends RecyclerView.Adapter<TrendViewHolder> {

        @Override
        public TrendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.pnr_trends_row, parent, false);
            return new TrendViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TrendViewHolder holder, int position) {
            // Initial and final statuses are each coloured through PNRStatusEnum, the same way as
            // the current status.
            holder.initialStatusText.setText(trends.get(position).getInitialStatus());
            holder.initialStatusText.setTextColor(
                    ContextCompat.getColor(TrainPntTrendsActivity.this,
                                    PNRStatusEnum.getStatusColor(trends.get(position).getInitialStatus())));
            holder.finalStatusText.setText(trends.get(position).getFinalStatus());
            holder.finalStatusText.setTextColor(
                    ContextCompat.getColor(TrainPntTrendsActivity.this,
                                    PNRStatusEnum.getStatusColor(trends.get(position).getFinalStatus())));
            // Days remaining is shown with " days" appended; for example, 12 becomes "12 days".
            holder.daysRemainingText
                    .setText(trends.get(position).getDaysRemaining() + " days");
            holder.journeyDateText.setText(trends.get(position).getJourneyDate());
        }

        @Override
        public int getItemCount() {
            return trends.size();
        }
    }

    private final class TrendViewHolder extends RecyclerView.ViewHolder {

        TextView initialStatusText, finalStatusText, daysRemainingText, journeyDateText;

        public TrendViewHolder(View itemView) {
            super(itemView);
            journeyDateText = (TextView) itemView.findViewById(R.id.tv_journey_date);
            initialStatusText = (TextView) itemView.findViewById(R.id.tv_initial_status);
            daysRemainingText = (TextView) itemView.findViewById(R.id.tv_days_remaining);
            finalStatusText = (TextView) itemView.findViewById(R.id.tv_final_status);
        }
    }

    /**
     * A field initialised when the activity is constructed, so it already exists when onCreate
     * calls loadTrends.
     */
    private LoaderManager.LoaderCallbacks<List<PnrTrend>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<PnrTrend>>() {
                @Override
                public Loader<List<PnrTrend>> onCreateLoader(int id, Bundle args) {
                    // The dialog opens when a loader is created, and onLoadFinished dismisses it.
                    ProgressDialogHelper.show(TrainPntTrendsActivity.this, "",
                            getString(R.string.loading));

                    return new PnrTrendLoader(TrainPntTrendsActivity.this, pnrItinerary, selectedPax);
                }

                @Override
                public void onLoadFinished(Loader<List<PnrTrend>> loader, List<PnrTrend> data) {
                    ProgressDialogHelper.dismiss(TrainPntTrendsActivity.this);

                    // With no trends the screen has nothing to show, so a toast explains and the
                    // activity finishes.
                    if (data == null || data.isEmpty()) {
                        Toast.makeText(TrainPntTrendsActivity.this, R.string.error_trends,
                                Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // trends is assigned before the new adapter is attached, because
                        // getItemCount reads trends.size().
                        trends = data;
                        TrendsAdapter adapter = new TrendsAdapter();
                        trendsList.setAdapter(adapter);
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<PnrTrend>> loader) {

                }
            };
}
