/*
 * Lists local trains between two stations, taking the whole list from the launching intent, and
 * opens the route screen for a tapped train. The train list, station names and station codes read
 * in onCreate are kept in fields. The click handler and getTrainTime index into the same list the
 * adapter shows. On Lollipop and later the tapped row is animated into the route screen as a
 * shared element.
 */
package com.jalrono.train.ixitrain.local;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.local.adapter.LocalTrainAdapter;
import com.jalrono.train.ixitrain.local.model.LocalTrain;

import java.util.ArrayList;

public class LocalTrainListActivity extends BaseAppCompatActivity {

    private static final String logTag = LocalTrainListActivity.class.getSimpleName();
    private LocalTrainAdapter adapter;
    /**
     * onCreate replaces this with the list from the intent. The adapter, click handler and
     * getTrainTime all use that same instance, so a list view position is also an index here.
     */
    private ArrayList<LocalTrain> trains = new ArrayList<>();
    private String origin;
    private String destination;
    private String originCode;
    private String destinationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_train_list);

        origin = (String) getIntent().getSerializableExtra("KEY_ORIGIN");
        destination = (String) getIntent().getSerializableExtra("KEY_DESTINATION");
        originCode = (String) getIntent().getSerializableExtra("KEY_ORIGIN_CODE");
        destinationCode = (String) getIntent().getSerializableExtra("KEY_DESTINATION_CODE");
        // This is an unchecked cast, so the sender must store an ArrayList of LocalTrain under
        // this key.
        trains = (ArrayList<LocalTrain>) getIntent().getSerializableExtra("KEY_TRAIN_LIST");

        ListView trainListView = (ListView) findViewById(R.id.lv_trains_list);
        // For example, origin "Dadar" and destination "Thane" give the title "Dadar - Thane".
        getSupportActionBar().setTitle(origin + " - " + destination);

        adapter = new LocalTrainAdapter(this, trains);
        trainListView.setAdapter(adapter);

        trainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(LocalTrainListActivity.this, LocalTrainRouteActivity.class);
                // Train fields come from the train at the clicked position. The station codes are
                // the ones from this search, and the route screen passes them on to its loader.
                intent.putExtra("KEY_TRAIN_NUMBERS", trains.get(position).getTrainNumber());
                intent.putExtra("KEY_TRAIN_NAME", trains.get(position).getTrainName());
                intent.putExtra("KEY_ORIGIN_CODES", originCode);
                intent.putExtra("KEY_DESTINATION_CODES", destinationCode);
                intent.putExtra("KEY_TRAIN_TIME", getTrainTime(position));
                intent.putExtra("KEY_STOPS", trains.get(position).getStops());
                intent.putExtra("KEY_DURATIONS", trains.get(position).getDuration());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // The shared element name "route" must match a transition name on the target
                    // screen's view so the two views are linked in the animation.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(LocalTrainListActivity.this, view, "route");
                    LocalTrainListActivity.this.startActivity(intent, options.toBundle());

                } else {

                    // Platforms older than Lollipop have no scene transitions, so the activity
                    // starts without animation.
                    startActivity(intent);
                }
            }
        });

        // Places a banner ad in the layout's ad container below the list.
        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

    // Departure time, or arrival time if missing, without the last three characters
    private String getTrainTime(int position) {

        // For example, a departure time of "10:15:00" gives "10:15", and an empty departure falls
        // back to the arrival time, trimmed the same way. The chosen time must have at least three
        // characters, or substring throws.
        return StringUtils.isEmpty(trains.get(position).getDepartTime()) ?
                trains.get(position).getArriveTime().substring(0, trains.get(position).getArriveTime().length() - 3) :
                trains.get(position).getDepartTime().substring(0, trains.get(position).getDepartTime().length() - 3);
    }

}
