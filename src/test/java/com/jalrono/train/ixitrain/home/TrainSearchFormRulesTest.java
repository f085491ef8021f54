package com.jalrono.train.ixitrain.home;

import static com.jalrono.train.ixitrain.home.TrainSearchFormJobTest.host;
import static com.jalrono.train.ixitrain.home.TrainSearchFormJobTest.numbers;
import static com.jalrono.train.ixitrain.home.TrainSearchFormJobTest.pick;
import static com.jalrono.train.ixitrain.home.TrainSearchFormJobTest.started;
import static com.jalrono.train.ixitrain.home.TrainSearchFormJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.jalrono.lib.utils.AppConfig;
import com.jalrono.train.ixitrain.NoTrainsFoundActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainListActivity;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.database.TrainStoreTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

/** Which of the home's two train forms shows, the collapsed form's own search, and a search that finds no train. */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchFormRulesTest {

    private StubServer server;
    private JSONObject config;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TrainStoreTest.openFreshStore();
        config = AppConfig.config;
    }

    @After
    public void tearDown() {
        AppConfig.config = config;
        server.stop();
    }

    @Test
    public void aSectionNotCollapsedShowsTheFullFormEvenAfterASearch() {
        TrainStore.saveSearch("Pune Jn (PUNE)", "Mumbai Central (BCT)", null);
        HomeFormHostActivity host = host(false);
        assertNotNull(host.findViewById(R.id.from_station));
        assertNull(host.findViewById(R.id.tv_collapsed_origin));
    }

    @Test
    public void aCollapsedSectionShowsTheFullFormBeforeAnySearchUnlessTheServerTurnsTheCollapsedFormOn() throws Exception {
        assertNotNull(host(true).findViewById(R.id.from_station));

        AppConfig.config = new JSONObject().put("trainSearchFormConfig",
                new JSONObject().put("collapsedForm", new JSONObject().put("enabled", true)));
        HomeFormHostActivity host = host(true);
        assertEquals("Search trains", text(host, R.id.tv_collapsed_origin));
        assertEquals(View.GONE, host.findViewById(R.id.btn_collapsed_search).getVisibility());
        host.findViewById(R.id.ll_collapsed_search).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(host.findViewById(R.id.from_station));
    }

    @Test
    public void theCollapsedFormRunsTheLatestSearchAgain() throws Exception {
        TrainStore.saveSearch("Pune Jn (PUNE)", "Mumbai Central (BCT)", null);
        Intent opened = started(host(true), R.id.btn_collapsed_search);
        assertEquals(TrainListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("PUNE", opened.getStringExtra("origStationSearchString"));
        assertNull(opened.getStringExtra("searchDate"));
        assertEquals(Arrays.asList("12123"), numbers(opened));
    }

    @Test
    public void aSearchWithNoTrainOpensNoTrainsFound() throws Exception {
        HomeFormHostActivity host = host(null);
        pick(host, R.id.from_station, "pune", "PUNE");
        pick(host, R.id.to_station, "ajmer", "AII");
        Intent opened = started(host, R.id.btn_show_trains);
        assertEquals(NoTrainsFoundActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(text(host, R.id.to_station), opened.getStringExtra("QUERIED_ARRIVE_STATION"));
        assertNull(TrainStore.getRecentSearches());
    }
}
