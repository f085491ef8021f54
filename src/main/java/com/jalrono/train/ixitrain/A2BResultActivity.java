/*
 * Shows one two-leg route picked from the A2B list. It reads the route, the station labels and an
 * optional date from the launching Intent, fills in each leg's stations and price, and puts the
 * total travel time in the action bar. Tapping a leg runs a SearchTrainsTask for that leg's two
 * stations behind a progress dialog. When the task returns a non-empty list, it reports the search
 * through TrainLaunchUtils and opens TrainListActivity with the trains.
 */
package com.jalrono.train.ixitrain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.train.ixitrain.task.SearchTrainsTask;
import com.jalrono.train.ixitrain.model.Route;
import com.jalrono.train.ixitrain.model.SubRoute;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.util.TrainLaunchUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class A2BResultActivity extends BaseAppCompatActivity {

    public  static final String TAG = A2BResultActivity.class.getSimpleName();

    private Route route;

    private String originText;

    private String destinationText;

    private ProgressDialog progressDialog;

    /**
     * Display form of the date, also parsed with the pattern "E, dd MMM yy" into travelDate. Both
     * stay null when the Intent has no searchDate extra, and a null travelDate is then passed as
     * it is to the train search.
     */
    private String searchDate;

    private Date travelDate;

    /**
     * Set in onCreate from sub-routes 0 and 1. The click handlers read them, so they are only
     * valid after onCreate has run.
     */
    private SubRoute originSubRoute;

    private SubRoute destinationSubRoute;

    private TextView originNameView;

    private TextView destinationNameView;

    private TextView originPriceView;

    private TextView destinationPriceView;

    private TextView byTrainOriginView;

    private TextView byTrainDestinationView;

    private TextView originOnwardsView;

    private TextView destinationOnwardsView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2b_result);
        // Must come after setContentView, because the lookups search that layout, and before the
        // setText calls below, which use the fields it fills.
        initViews();
        originText = (String) getIntent().getSerializableExtra("orgTxt");
        destinationText = (String) getIntent().getSerializableExtra("dstTxt");

        if(getIntent().getExtras().containsKey("searchDate")){
            searchDate = (String)  getIntent().getSerializableExtra("searchDate");
            travelDate = DateFormatter.parseDate("E, dd MMM yy", searchDate);
        }

        route = (Route) getIntent().getSerializableExtra("route");
        // Only sub-routes 0 and 1 are read, so the route needs at least two; get(1) throws
        // otherwise. The two leg times are added and treated as minutes.
        long time = route.getSubRoutes().get(0).getTime();
        time += route.getSubRoutes().get(1).getTime();

        // Example: legs of 75 and 60 give 135, so 135 / 60 = 2 and 135 % 60 = 15, and the text is
        // "2 h15 m".
        String travelDuration = time / 60 + " h" + time % 60 + " m";
        getSupportActionBar().setTitle(originText + " to " + destinationText);
        // The subtitle, which carries both duration and date, is set only when a date was passed;
        // without one the bar shows just the title.
        if(StringUtils.isNotEmpty(searchDate)){
            getSupportActionBar().setSubtitle(travelDuration + " - " + searchDate);
        }
        originSubRoute = route.getSubRoutes().get(0);
        destinationSubRoute = route.getSubRoutes().get(1);
        originNameView.setText(originSubRoute.getOriginName() + " - " + originSubRoute.getDestinationName());
        originPriceView.setText("Rs. " + originSubRoute.getPrice());
        destinationNameView.setText(destinationSubRoute.getOriginName() + " - " + destinationSubRoute.getDestinationName());
        destinationPriceView.setText("Rs. " + destinationSubRoute.getPrice());

    }

    private void initViews() {
        originNameView = (TextView) findViewById(R.id.orgText);
        originNameView.setTypeface(FontUtils.getRegularTypeface());

        byTrainOriginView  = (TextView) findViewById(R.id.byTrainOrigin);
        byTrainOriginView.setTypeface(FontUtils.getRegularTypeface());

        originPriceView = (TextView) findViewById(R.id.originPriceText);
        originPriceView.setTypeface(FontUtils.getRegularTypeface());
        originOnwardsView = (TextView) findViewById(R.id.originOnwardsText);
        originOnwardsView.setTypeface(FontUtils.getRegularTypeface());

        destinationNameView = (TextView) findViewById(R.id.destText);
        destinationNameView.setTypeface(FontUtils.getRegularTypeface());
        byTrainDestinationView  = (TextView) findViewById(R.id.byTrainDestination);
        byTrainDestinationView.setTypeface(FontUtils.getRegularTypeface());
        destinationPriceView = (TextView) findViewById(R.id.destinatonPriceText);
        destinationPriceView.setTypeface(FontUtils.getRegularTypeface());
        destinationOnwardsView = (TextView) findViewById(R.id.destinationOnwardsText);
        destinationOnwardsView.setTypeface(FontUtils.getRegularTypeface());

    }

    /**
     * Searches trains for the second leg's own two stations, not for the whole trip.
     */
    public void destinationClick(View view){
        searchTrains(destinationSubRoute.getOriginName(), destinationSubRoute.getDestinationName());

    }

    public void originClick(View view){
        searchTrains(originSubRoute.getOriginName(), originSubRoute.getDestinationName());
    }



    /**
     * Both station names get "-All" appended for the search, while the bare names go to the next
     * screen as its labels.
     */
    private void searchTrains(final String source , final String destination){
        // Indeterminate and cancelable; the field is overwritten on each call and cleared in
        // handleResult.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                getString(R.string.loading_train), true, true);
        final String origStation = source + "-All";
        final String destStation = destination + "-All";
        new SearchTrainsTask(this, origStation, destStation, travelDate){
            @Override
            protected void onPostExecute(Object o) {
                handleResult((TaskResult) o);
            }

            protected void handleResult(TaskResult<List<Train>, ResultException> result) {
                // The dialog is dismissed before the result is checked, so it closes whether or
                // not trains came back. A failure during dismiss is swallowed so it cannot crash
                // the screen.
                if (progressDialog != null) {
                    // If any sort of exception is thrown, don't crash.
                    try {
                        progressDialog.dismiss();
                    }
                    catch (Exception e) {
                    }
                    progressDialog = null;
                }
                // A null or empty list only closes the dialog; no screen is opened and nothing is
                // shown.
                if(result.getResult()!=null && result.getResult().size()>0) {
                    Intent intent = new Intent(A2BResultActivity.this, TrainListActivity.class);
                    intent.putExtra("trains", (ArrayList<Train>) result.getResult());
                    intent.putExtra("orgTxt", source);
                    intent.putExtra("dstTxt", destination);
                    intent.putExtra("origStationSearchString", origStation);
                    intent.putExtra("destStationSearchString",destStation);

                    // Gets the same bare names, search strings and travelDate as the Intent, with
                    // null for two further arguments, and runs before TrainListActivity starts.
                    TrainLaunchUtils.launchSearch(A2BResultActivity.this, source, destination, origStation, destStation, null, null, travelDate);

                    startActivity(intent);
                }

            }
        }.execute();
    }

}
