/*
 * Shows one metro route, passed whole in the launching intent, as a summary of junctions, stops,
 * fare and time above its station list. All values come from the route model in onCreate, and
 * nothing is loaded. When the model's junction list is null, none of the summary or list views are
 * filled and the layout defaults remain.
 */
package com.jalrono.train.ixitrain.local;

import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.local.adapter.MetroStationAdapter;
import com.jalrono.train.ixitrain.local.model.MetroRouteModel;

public class MetroTrainRouteDetailActivity extends BaseAppCompatActivity {

    private static final String logTag = MetroTrainRouteDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The transition feature must be requested before super.onCreate adds content, and the
        // Explode transitions are set only on Lollipop and later.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_metro_route_detail);
        getSupportActionBar().setTitle(getIntent().getStringExtra("KEY_TITLE"));
        TextView switchTv = (TextView) findViewById(R.id.tv_switch);
        TextView fareTv = (TextView) findViewById(R.id.tv_fare);
        TextView stopsTv = (TextView) findViewById(R.id.tv_stops);
        TextView timeTv = (TextView) findViewById(R.id.tv_Mins);
        LinearLayout switchLayout = (LinearLayout) findViewById(R.id.ll_switch);
        // The model extra must be present, because it is dereferenced right away.
        MetroRouteModel metroRouteModel = (MetroRouteModel) getIntent().getSerializableExtra("KEY_METRO_ROUTE_MODEL");
        if (metroRouteModel.getJunctionStations() != null) {
            // An empty junction list hides the switch row, and otherwise the row shows the number
            // of junction stations.
            if (metroRouteModel.getJunctionStations().size() == 0) {
                switchLayout.setVisibility(View.GONE);
            } else {
                switchTv.setText("" + metroRouteModel.getJunctionStations().size());
            }
            stopsTv.setText("" + metroRouteModel.getStationCount());
            // Only a positive fare is shown, so 30 shows "30" while 0 shows "-". Duration below
            // follows the same rule.
            if (metroRouteModel.getFare() > 0) {
                fareTv.setText("" + metroRouteModel.getFare());
            } else {
                fareTv.setText("-");
            }
            if (metroRouteModel.getDuration() > 0) {
                timeTv.setText("" + metroRouteModel.getDuration());
            } else {
                timeTv.setText("-");
            }

            ListView listView = (ListView) findViewById(R.id.lv_metro_station_list);
            // The station list is taken straight from the model and filled once, with no later
            // updates.
            MetroStationAdapter adapter = new MetroStationAdapter(this, metroRouteModel.getMetroStations());
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
