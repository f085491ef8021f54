/*
 * Shows the screen reached when a train search finds nothing. It offers a bus-booking card, which
 * remote config can hide, and a feedback entry. It logs the queried station pair to Flurry and,
 * when a station is known, rewrites the heading with the station names. All work happens in
 * onCreate; the two click listeners run later and only send analytics events and start follow-up
 * screens or dialogs.
 */
package com.jalrono.train.ixitrain;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.MyPNR;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NoTrainsFoundActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_not_found);
        LinearLayout addMissingTrain = (LinearLayout) findViewById(R.id.add_missing_train);
        TextView tv = (TextView) findViewById(R.id.no_train_found);

        // The flag defaults to true, so the bus card shows unless remote config turns it off;
        // otherwise the whole card is set to GONE.
        if (AppConfig.getBoolean("redbus_enabled", true)) {
            TextView bookBusTV = (TextView) findViewById(R.id.tv_book_bus);
            // The language preference defaults to "en". Only the exact value "hi" picks the Hindi
            // call-to-action, and any other value falls through to the English one.
            String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("language", "en");
            if (lang.equals("hi")) {
                // The remote key bus_cta_hi overrides the text; the escaped literal is only the
                // fallback when the key is absent.
                bookBusTV.setText(AppConfig.getString("bus_cta_hi",
                        "\u092c\u0938 \u091f\u093f\u0915\u091f \u092c\u0941\u0915 \u0915\u0930\u0947"));
            } else {
                bookBusTV.setText(AppConfig.getString("bus_cta_en", "Book a confirmed bus ticket"));
            }
            findViewById(R.id.card_red_bus)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The bus search screen is started by its fully qualified class-name
                            // string rather than a class literal, so this file compiles without
                            // referring to that class.
                            startActivity(new Intent().setClassName(NoTrainsFoundActivity.this, "com.jalrono.train.ixitrain.bus.BusSearchFormActivity"));
                            JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                                    NoTrainsFoundActivity.this.getClass().getSimpleName(), "click_bus_book");
                            // Finishing right after the launch takes this screen off the back
                            // stack, so Back from the bus search skips it.
                            finish();
                        }
                    });
        } else {
            findViewById(R.id.card_red_bus).setVisibility(View.GONE);
        }

        addMissingTrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                        NoTrainsFoundActivity.this.getClass().getSimpleName(), "click_feedback");

                // The device and trip dump is built fresh on each click and handed to the rate
                // dialog together with the activity.
                File dumpFile = MyPNR.getInstance().createTripsAndDeviceInfoDump();
                AppUtils.showRateDialog(NoTrainsFoundActivity.this, dumpFile);
            }
        });
        tv.setTypeface(FontUtils.getRegularTypeface());

        String queryDepartStation = null;
        String queryArriveStation = null;
        // Both station extras are optional, and each stays null when its key is missing from the
        // intent.
        if (getIntent().hasExtra("QUERIED_DEPART_STATION")) {
            queryDepartStation = getIntent().getStringExtra("QUERIED_DEPART_STATION");
        }
        if (getIntent().hasExtra("QUERIED_ARRIVE_STATION")) {
            queryArriveStation = getIntent().getStringExtra("QUERIED_ARRIVE_STATION");
        }
        Map<String, String> params = new HashMap<String, String>();
        // Java string concatenation writes a missing station as the text "null". For example,
        // depart "NDLS" with no arrive extra logs FROM_TO = "NDLS_null".
        params.put("FROM_TO", queryDepartStation + "_" + queryArriveStation);
        FlurryAgent.logEvent("no_trains_found", params);

        // The heading is only reformatted when at least one station name is non-empty; otherwise
        // the layout's default text stays. The format string is read as HTML, so markup in the
        // resource is rendered.
        if (StringUtils.isNotNullOrEmpty(queryDepartStation) || StringUtils.isNotNullOrEmpty(queryArriveStation)) {
            tv.setText(Html.fromHtml(
                    String.format(getString(R.string.no_train_found_text), queryDepartStation, queryArriveStation)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
