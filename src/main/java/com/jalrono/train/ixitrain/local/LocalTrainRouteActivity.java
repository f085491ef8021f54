/*
 * Shows the route of one or more local trains named in the launching intent, loading their details
 * in the background and filling a list when results arrive. onCreate creates an empty list and
 * adapter and reads the comma-separated train numbers and names. It then sets the title and
 * summary views and starts a loader with the numbers and station codes in a bundle. The load
 * callback refills the list with the loaded trains, names each one from the intent, and notifies
 * the adapter. Without both numbers and names, no loader starts and a generic title is shown.
 */
package com.jalrono.train.ixitrain.local;

import android.os.Build;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.local.adapter.LocalTrainListAdapter;
import com.jalrono.train.ixitrain.local.loader.LocalTrainLoader;
import com.jalrono.train.ixitrain.local.model.LocalTrain;

import java.util.ArrayList;
import java.util.List;

public class LocalTrainRouteActivity extends BaseAppCompatActivity {

    private static final String logTag = LocalTrainRouteActivity.class.getSimpleName();
    /**
     * The adapter holds this same list, so the load callback clears and refills it instead of
     * replacing it. That way the adapter always sees the current data.
     */
    private List<LocalTrain> trains;
    private LocalTrainListAdapter adapter;

    private LoaderManager.LoaderCallbacks<List<LocalTrain>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<LocalTrain>>() {
        @Override
        public Loader<List<LocalTrain>> onCreateLoader(int i, Bundle bundle) {
            // The bundle is the one built in onCreate, so the train numbers and both station codes
            // come from the intent.
            return new LocalTrainLoader(LocalTrainRouteActivity.this, bundle.getString("KEY_TRAIN_NUMBERS"), bundle.getString("KEY_ORIGIN_CODES"), bundle.getString("KEY_DESTINATION_CODES"));
        }

        @Override
        public void onLoadFinished(Loader<List<LocalTrain>> listLoader, List<LocalTrain> localTrains) {
            // A null result leaves the list and adapter unchanged.
            if (localTrains != null) {
                trains.clear();
                // Names come from the intent, in the same order as the loaded trains
                String names[] = getIntent().getStringExtra("KEY_TRAIN_NAME").split(",");
                // Names are matched to trains by index. For example, names "X,Y" give the first
                // loaded train the name X. The name array needs at least as many entries as there
                // are loaded trains.
                for (int i = 0; i < localTrains.size(); i++) {
                    localTrains.get(i).setTrainName(names[i]);
                    trains.add(localTrains.get(i));

                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<LocalTrain>> listLoader) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content-transition feature has to be requested before super.onCreate and
        // setContentView add any content, because the window rejects feature requests after that.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // Explode and window enter/exit transitions only exist from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_train_route);

        trains = new ArrayList<>();
        adapter = new LocalTrainListAdapter(this, trains);

        ListView listView = (ListView) findViewById(R.id.lv_train_route);
        listView.setAdapter(adapter);

        // Both extras are required: the numbers drive the title and the loader, and the names are
        // used in the title and in the load callback.
        if (StringUtils.isNotEmpty(getIntent().getStringExtra("KEY_TRAIN_NUMBERS")) && StringUtils.isNotEmpty(getIntent().getStringExtra("KEY_TRAIN_NAME"))) {

            String numbers = getIntent().getStringExtra("KEY_TRAIN_NUMBERS");
            // With several numbers, for example "1,2,3", the title shows the first two as "1, 2".
            // The switch view shows 2, one less than the count of numbers.
            if (numbers.split(",").length > 1) {
                String n[] = numbers.split(",");
                getSupportActionBar().setTitle(n[0] + ", " + n[1]);
                ((TextView) findViewById(R.id.tv_switch)).setText(numbers.split(",").length - 1 + " ");
            } else {
                // A single train has no switch row, and the title becomes number and name, for
                // example "123 - Fast".
                findViewById(R.id.ll_switch).setVisibility(View.GONE);
                getSupportActionBar().setTitle(numbers + " - " + getIntent().getStringExtra("KEY_TRAIN_NAME"));
            }


            Bundle bundle = new Bundle();
            bundle.putString("KEY_TRAIN_NUMBERS", numbers);

            bundle.putString("KEY_ORIGIN_CODES", getIntent().getStringExtra("KEY_ORIGIN_CODES"));
            bundle.putString("KEY_DESTINATION_CODES", getIntent().getStringExtra("KEY_DESTINATION_CODES"));
            // restartLoader drops any earlier loader with id 1 and creates a new one from this
            // bundle, and forceLoad asks it to start loading now.
            getSupportLoaderManager().restartLoader(1, bundle, loaderCallbacks).forceLoad();

            if (StringUtils.isNotEmpty(getIntent().getStringExtra("KEY_TRAIN_TIME")))
                ((TextView) findViewById(R.id.tv_train_time)).setText(getIntent().getStringExtra("KEY_TRAIN_TIME"));
            if (StringUtils.isNotEmpty(getIntent().getStringExtra("KEY_DURATIONS")))
                ((TextView) findViewById(R.id.tv_Mins)).setText("" + getIntent().getStringExtra("KEY_DURATIONS"));
            // containsKey is checked because getIntExtra would return 0 for a missing stop count.
            // When the key is absent, the stops view keeps its layout text.
            if (getIntent().getExtras().containsKey("KEY_STOPS"))
                ((TextView) findViewById(R.id.tv_stops)).setText("" + getIntent().getIntExtra("KEY_STOPS", 0));
        } else {
            // With no train to show, only the generic local trains title is set, and the list
            // stays empty.
            getSupportActionBar().setTitle(R.string.local_trains);
        }
        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }
}
