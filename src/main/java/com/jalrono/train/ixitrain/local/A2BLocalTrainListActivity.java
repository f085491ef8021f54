/*
 * Shows the routes between an origin and a destination passed in the launching intent, and opens
 * LocalTrainRouteActivity for the route the user taps. onCreate reads the extras, sets the title
 * and binds the serialized route list to the list view. The click listener flattens the chosen
 * route's trains into comma-separated strings, which it passes with the time, stops and duration.
 * The share item is added hidden and shown in onPrepareOptionsMenu only when there are routes.
 * Choosing it fetches a share link asynchronously, then shares a capture of the main view with a
 * message built from that link.
 */
package com.jalrono.train.ixitrain.local;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityOptionsCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.util.Log;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.ResultCallback;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.share.ScreenShareHelper;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.local.adapter.A2BLocalRouteAdapter;
import com.jalrono.train.ixitrain.local.model.A2BLocalTrainInfo;
import com.jalrono.train.ixitrain.local.model.A2bLocalRoute;
import com.jalrono.train.ixitrain.util.TrainShareHelper;

import java.util.ArrayList;

public class A2BLocalTrainListActivity extends BaseAppCompatActivity
{

    private static final String TAG = A2BLocalTrainListActivity.class.getSimpleName();

    private ArrayList<A2bLocalRoute> routes;

    private String originCode;

    private String destinationCode;

    private String origin;

    private String destination;


    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_train_list);
        origin = getIntent().getStringExtra("KEY_ORIGIN");
        destination = getIntent().getStringExtra("KEY_DESTINATION");
        originCode = getIntent().getStringExtra("KEY_ORIGIN_CODE");
        destinationCode = getIntent().getStringExtra("KEY_DESTINATION_CODE");
        getSupportActionBar().setTitle(origin + " - " + destination);
        // The cast is unchecked. routes stays null if the extra is absent, and
        // onPrepareOptionsMenu checks for that before showing the share item.
        routes = (ArrayList<A2bLocalRoute>) getIntent().getSerializableExtra("KEY_TRAIN_LIST");

        ListView lvLocalTrainRoutes = (ListView) findViewById(R.id.lv_trains_list);
        final A2BLocalRouteAdapter a2BLocalRouteAdapter = new A2BLocalRouteAdapter(this, routes);
        lvLocalTrainRoutes.setAdapter(a2BLocalRouteAdapter);
        lvLocalTrainRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick (AdapterView<?> adapterView, View view, int position, long id)
            {
                Intent intent = new Intent(A2BLocalTrainListActivity.this, LocalTrainRouteActivity.class);
                // The four builders are filled in step, so the n-th entry of each string belongs
                // to the same train. For example, trains 101 and 205 give "101,205" for the
                // numbers.
                StringBuilder trainNumbers = new StringBuilder();
                StringBuilder trainOrigins = new StringBuilder();
                StringBuilder trainDest = new StringBuilder();
                StringBuilder trainName = new StringBuilder();
                for (int i = 0; i < routes.get(position).getTrains().size(); i++)
                {
                    A2BLocalTrainInfo info = routes.get(position).getTrains().get(i);
                    trainNumbers.append(info.getTrainNumber());
                    trainName.append(info.getTrainName());
                    trainOrigins.append(info.getOriginCode());
                    trainDest.append(info.getDestinationCode());
                    // A separator follows every train except the last, so there is no trailing
                    // comma. A one-train route gets no comma at all.
                    if (i != routes.get(position).getTrains().size() - 1)
                    {
                        trainNumbers.append(",");
                        trainName.append(",");
                        trainOrigins.append(",");
                        trainDest.append(",");
                    }
                }
                intent.putExtra("KEY_TRAIN_NUMBERS", trainNumbers.toString());
                intent.putExtra("KEY_TRAIN_NAME", trainName.toString());
                intent.putExtra("KEY_ORIGIN_CODES", trainOrigins.toString());
                intent.putExtra("KEY_DESTINATION_CODES", trainDest.toString());
                // getTrainTime uses only the first train of the route.
                intent.putExtra("KEY_TRAIN_TIME", getTrainTime(position));
                intent.putExtra("KEY_STOPS", routes.get(position).getStops());
                // Prefixing with the empty string turns the duration into a String extra, whatever
                // its numeric type.
                intent.putExtra("KEY_DURATIONS", "" + routes.get(position).getDuration());
                // From Lollipop on, the tapped row is shared with the next screen under the
                // transition name "route". Older versions get a plain start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(A2BLocalTrainListActivity.this, view, "route");
                    startActivity(intent, options.toBundle());
                }
                else
                {
                    startActivity(intent);
                }
            }
        });

        a2BLocalRouteAdapter.notifyDataSetChanged();

    }


    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Group 0, id 3, order 101. The id 3 is what onPrepareOptionsMenu and
        // onOptionsItemSelected look up.
        final MenuItem menuItem = menu.add(0, 3, 101, getString(R.string.share));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setVisible(false);
        // Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so the
        // listener below forwards them by hand.
        menuItem.setActionView(R.layout.layout_train_toolbar_share_icon);
        menuItem.getActionView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                onOptionsItemSelected(menuItem);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
        // The item stays hidden when routes is null or empty, so sharing is only offered when
        // there is something to show.
        if (routes != null && !routes.isEmpty())
        {
            menu.findItem(3).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId())
        {
            case 3:
                // The start time, end time and city are read from the launching intent at share
                // time rather than stored in fields.
                TrainShareHelper.getShareLink(A2BLocalTrainListActivity.this, originCode, destinationCode,
                        origin, destination, getIntent().getStringExtra("KEY_START_TIME"),
                        getIntent().getStringExtra("KEY_END_TIME"),
                        getIntent().getStringExtra("KEY_CITY"),
                        new ResultCallback<TaskResult<String, ResultException>>()
                        {
                            @Override
                            public void onResult(TaskResult<String, ResultException> taskResult)
                            {
                                // A result shares the screen. An exception is logged and reported
                                // with a toast. If the result has neither, nothing happens.
                                if (taskResult.hasResult())
                                {
                                    ScreenShareHelper.newInstance(A2BLocalTrainListActivity.this).shareScreen(findViewById(R.id.ll_main_view),
                                            getString(R.string.share_local_and_metro),
                                            getString(R.string.local_and_metro_share_msg, getIntent().getStringExtra("KEY_CITY"), origin, destination, taskResult.getResult()));
                                }
                                else if (taskResult.hasException())
                                {
                                    // the error is logged and the user is told the share failed
                                    Log.e(TAG, "Share link fetch failed", taskResult.getException());
                                    Toast.makeText(A2BLocalTrainListActivity.this, "Unable to share right now", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                break;
        }
        // Every item, including id 3, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Uses the first train's departure time, or its arrival time when the departure is empty, and
     * drops the last three characters. For example, "08:15:00" becomes "08:15". The route must
     * have at least one train, and the chosen time must have at least three characters, or
     * substring throws.
     */
    private String getTrainTime (int position)
    {
        return StringUtils.isEmpty(routes.get(position).getTrains().get(0).getDepartureTime()) ? routes.get(position).getTrains().get(0).getArrivalTime().substring(0, routes.get(position).getTrains().get(0).getArrivalTime().length() - 3) : routes.get(position).getTrains().get(0).getDepartureTime().substring(0, routes.get(position).getTrains().get(0).getDepartureTime().length() - 3);
    }
}
