/*
 * Lists alternative routes between two stations when no direct train links them. The route list,
 * the station labels and an optional date come in as Intent extras. The routes fill a
 * RouteAdapter, and the labels build the title and a fixed explanatory message. Tapping a row
 * sends an analytics event and opens A2BResultActivity with that route, the labels and the date
 * when one is present.
 */
package com.jalrono.train.ixitrain;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.train.ixitrain.model.Route;
import com.jalrono.train.ixitrain.ui.RouteAdapter;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;

public class A2BTrainListActivity extends BaseAppCompatActivity {

    public static final String TAG = A2BTrainListActivity.class.getSimpleName();

    private String originText;

    private String destinationText;

    private ListView routeListView;

    private String searchDate;

    private ArrayList<Route> routes;

    private Typeface typefaceRegular;

    private Typeface typefaceBold;

    private RouteAdapter routeAdapter;

    private TextView noDirectRouteView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2b_train_list);
        initViews();

        typefaceBold = AppUtils.getBoldTypeface(this);
        typefaceRegular = AppUtils.getRegularTypeface(this);
        // Raw cast of the serialized extra. The adapter is built on this list, so its elements
        // must be Route objects for getItem to return them.
        routes = (ArrayList)getIntent().getSerializableExtra("a2bRouteList");
        // Both typefaces must be loaded before this line, since the adapter takes them in its
        // constructor.
        routeAdapter = new RouteAdapter(this, R.layout.a2b_train_list_row, routes, typefaceBold, typefaceRegular);
        routeListView.setAdapter(routeAdapter);
        originText = (String) getIntent().getSerializableExtra("orgTxt");
        destinationText = (String) getIntent().getSerializableExtra("dstTxt");
        // searchDate stays null when the extra is absent; the subtitle and the forwarded extra
        // below both depend on it.
        if(getIntent().getExtras().containsKey("searchDate")) {
            searchDate = (String) getIntent().getSerializableExtra("searchDate");
        }

        noDirectRouteView.setText("Sorry, couldn't find any direct train from " + originText + " to " + destinationText
                + ", but see other ways of getting there below!");
        // The title is the same in both branches; only the subtitle depends on there being a date.
        if(StringUtils.isNotEmpty(searchDate)) {
            getSupportActionBar().setTitle(originText + " - " + destinationText);
            getSupportActionBar().setSubtitle(searchDate);
        }
        else {
            getSupportActionBar().setTitle(originText + " - " + destinationText);
        }

        routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Route route = routeAdapter.getItem(position);

                // Rows the adapter returns as null are ignored.
                if (route != null) {
                    // The label joins the first leg's origin and the last leg's destination, so a
                    // route A→B→C is logged as "A_C".
                    JalronoTracker.getInstance().sendEvent(getApplicationContext(), A2BTrainListActivity.this.getClass().getSimpleName(), "click_a2b_result",
                            "a2bResult",
                            route.getSubRoutes().get(0).getOriginName() + "_" + route.getSubRoutes().get(route.getSubRoutes().size() - 1).getDestinationName());

                    Intent intent = new Intent(A2BTrainListActivity.this, A2BResultActivity.class);
                    intent.putExtra("route", route);
                    intent.putExtra("orgTxt", originText);
                    intent.putExtra("dstTxt", destinationText);
                    // The date is added only when it is non-empty. A2BResultActivity checks for
                    // the key before reading it, so without it that screen shows no date and
                    // searches with a null travel date.
                    if (StringUtils.isNotEmpty(searchDate)) {
                        intent.putExtra("searchDate", searchDate);
                    }

                    startActivity(intent);
                }
            }
        });

    }

    private void initViews() {
        noDirectRouteView = (TextView) findViewById(R.id.noDirectRouteMessage);
        noDirectRouteView.setTypeface(FontUtils.getRegularTypeface());
        routeListView = (ListView) findViewById(R.id.a2bList);
    }
}
