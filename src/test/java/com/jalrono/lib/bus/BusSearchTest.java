package com.jalrono.lib.bus;

import static com.jalrono.lib.auth.AuthTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.bus.common.db.BusDatabaseHelper;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.SavedBusSearchRequest;
import com.jalrono.lib.bus.result.ui.fragment.BusResultFragment;
import com.jalrono.lib.bus.searchform.BusStationConstants;
import com.jalrono.lib.bus.searchform.fragment.SearchFormFragment;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** The bus search form with its city search, date and recent searches, then the results of the search. */
@RunWith(RobolectricTestRunner.class)
public class BusSearchTest {

    private StubServer server;
    private BusHostActivity host;

    @Before
    public void setUp() throws Exception {
        // The form keeps earlier searches whose day has not passed; this test counts only its own.
        BusDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getSavedRequestDao().deleteBuilder().delete();
        server = AuthTestSupport.start();
        CurrencyConverter.init(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(BusHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    /** Opens the city search of one side of the form, types and picks the city named. */
    private static void pickCity(BusHostActivity screen, int switcherId, String typed, String city) {
        screen.findViewById(switcherId).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        // The search opens on the top cities, under their heading.
        assertEquals("Top cities", ((TextView) ((ViewGroup) screen.findViewById(R.id.ll_top_cities)).getChildAt(0)).getText().toString());
        ((TextView) screen.findViewById(R.id.et_search_station)).setText(typed);
        ViewGroup options = screen.findViewById(R.id.ll_auto_completer_options);
        waitFor(() -> options.getChildCount() > 0);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i).findViewById(R.id.tv_auto_complete_name)).getText().toString().startsWith(city + ",")) {
                options.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> column(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void aSearchFromTheFormListsTheBusesCheapestFirstAndFilters() {
        // The form's screen has no action bar of its own: the calendar puts its toolbar there.
        ActivityController<BusHostActivity> formScreen = Robolectric.buildActivity(BusHostActivity.class);
        formScreen.get().setTheme(R.style.BusNoActionBar);
        BusHostActivity formHost = formScreen.setup().get();
        SearchFormFragment form = SearchFormFragment.newInstance();
        formHost.show(form);
        form.setListener(formHost);
        pickCity(formHost, R.id.ts_origin, "Bang", "Bangalore");
        pickCity(formHost, R.id.ts_destination, "Chen", "Chennai");
        formHost.findViewById(R.id.cv_depart_date).performClick();
        formHost.getSupportFragmentManager().executePendingTransactions();
        formHost.findViewById(R.id.ll_tomorrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        formHost.findViewById(R.id.btn_search_buses).performClick();
        BusSearchRequest request = (BusSearchRequest) formHost.handedOn.get(0);
        assertEquals("Bangalore", request.getOrigin());
        assertEquals("Chennai", request.getDestination());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(DateUtils.formatDate(tomorrow.getTime(), "ddMMyyyy"), DateUtils.formatDate(request.getLeaveDate(), "ddMMyyyy"));

        // The search is among the recent ones, and picking it searches again.
        shadowOf(formHost).clickMenuItem(100);
        formHost.getSupportFragmentManager().executePendingTransactions();
        ListView recent = formHost.findViewById(R.id.lv_recent_searches);
        assertEquals(1, recent.getAdapter().getCount());
        recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
        assertEquals("Chennai", ((BusSearchRequest) formHost.handedOn.get(1)).getDestination());

        host.show(BusResultFragment.newInstance(request));
        RecyclerView results = host.findViewById(R.id.rv_bus_results);
        waitFor(() -> results.getAdapter().getItemCount() == 3);
        results.measure(0, 0);
        results.layout(0, 0, 1080, 4000);
        assertEquals(List.of("City Link Buses", "Night Rider Coaches", "Green Line Travels"), column(results, R.id.tv_bus_name));

        // The filters, from the menu: air-conditioned buses only.
        shadowOf(host).clickMenuItem(1);
        host.getSupportFragmentManager().executePendingTransactions();
        host.findViewById(R.id.ac_click).performClick();
        host.findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        results.measure(0, 0);
        results.layout(0, 0, 1080, 4000);
        assertEquals(List.of("Night Rider Coaches", "Green Line Travels"), column(results, R.id.tv_bus_name));
        results.getChildAt(0).performClick();
        BusResult picked = (BusResult) host.handedOn.get(0);
        assertEquals("BLR-MAA-2300", picked.getBusId());
    }

    @Test
    public void aSearchBetweenTopCitiesWithNoBusInTheDataSaysThereIsNone() {
        SearchFormFragment form = SearchFormFragment.newInstance();
        host.show(form);
        form.setListener(host);
        pickCity(host, R.id.ts_origin, "Indo", "Indore");
        pickCity(host, R.id.ts_destination, "Shir", "Shirdi");
        host.findViewById(R.id.btn_search_buses).performClick();
        BusSearchRequest request = (BusSearchRequest) host.handedOn.get(0);
        // The server knows the top cities by the ids the form's top cities send.
        assertEquals(BusStationConstants.indore.getId(), request.getOriginId());
        assertEquals(BusStationConstants.shirdi.getId(), request.getDestinationId());

        host.show(BusResultFragment.newInstance(request));
        TextView message = host.findViewById(R.id.tv_message);
        waitFor(() -> host.getString(R.string.sorry_we_couldnt_find_bus).equals(message.getText().toString()));
    }

    @Test
    public void anEarlierSearchForADayToComeFillsTheFormWhenItOpens() throws Exception {
        // Searched a minute ago, as the form saves a search.
        BusDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getSavedRequestDao()
                .create(SavedBusSearchRequest.build(BusTestSupport.tomorrowsSearch(), new Date(System.currentTimeMillis() - 60000)));
        host.show(SearchFormFragment.newInstance());
        assertEquals("Bangalore", ((TextView) ((TextSwitcher) host.findViewById(R.id.ts_origin)).getCurrentView()).getText().toString());
        assertEquals("Chennai", ((TextView) ((TextSwitcher) host.findViewById(R.id.ts_destination)).getCurrentView()).getText().toString());
    }
}
