package com.jalrono.train.ixitrain.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.local.model.MetroRouteModel;

import java.util.ArrayList;

/**
 * The metro routes found between two stations; a route opens with its stations.
 */
public class MetroTrainRouteListActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_train_list);
        final String title = getIntent().getStringExtra("KEY_ORIGIN") + " - " + getIntent().getStringExtra("KEY_DESTINATION");
        getSupportActionBar().setTitle(title);
        final ArrayList<MetroRouteModel> routes = (ArrayList<MetroRouteModel>) getIntent().getSerializableExtra("KEY_METRO_ROUTES");

        ArrayList<String> rows = new ArrayList<>(routes.size());
        for (MetroRouteModel route : routes) {
            rows.add(getString(R.string.metro_route_row, route.getStationCount(), route.getJunctionStations().size(),
                    route.getDuration(), route.getFare()));
        }
        ListView routeList = (ListView) findViewById(R.id.lv_trains_list);
        routeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MetroTrainRouteListActivity.this, MetroTrainRouteDetailActivity.class);
                intent.putExtra("KEY_METRO_ROUTE_MODEL", routes.get(position));
                intent.putExtra("KEY_TITLE", title);
                startActivity(intent);
            }
        });
    }
}
