package com.jalrono.lib.bus;

import static com.jalrono.lib.auth.AuthTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.result.ui.fragment.BusResultFragment;
import com.jalrono.lib.bus.searchform.fragment.SearchFormFragment;
import com.jalrono.lib.utils.CurrencyConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The bus search form with its city search, then the results of the search. */
@RunWith(RobolectricTestRunner.class)
public class BusSearchTest {

    private StubServer server;
    private BusHostActivity host;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        CurrencyConverter.init(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(BusHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    /** Opens the city search of one side of the form, types and picks the city named. */
    private void pickCity(int switcherId, String typed, String city) {
        host.findViewById(switcherId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.getSupportFragmentManager().executePendingTransactions();
        ((TextView) host.findViewById(R.id.et_search_station)).setText(typed);
        ViewGroup options = host.findViewById(R.id.ll_auto_completer_options);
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
    public void aSearchOfTwoCitiesListsTheirBusesCheapestFirstAndFilters() {
        SearchFormFragment form = SearchFormFragment.newInstance();
        host.show(form);
        form.setListener(host);
        pickCity(R.id.ts_origin, "Bang", "Bangalore");
        pickCity(R.id.ts_destination, "Chen", "Chennai");
        host.findViewById(R.id.btn_search_buses).performClick();
        BusSearchRequest request = (BusSearchRequest) host.handedOn.get(0);
        assertEquals("Bangalore", request.getOrigin());
        assertEquals("Chennai", request.getDestination());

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
        BusResult picked = (BusResult) host.handedOn.get(1);
        assertEquals("BLR-MAA-2300", picked.getBusId());
    }
}
