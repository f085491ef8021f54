package com.jalrono.train.ixitrain.current_reservation;

import static com.jalrono.train.ixitrain.trainstatus.TrainStatusTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.current_reservation.availability.CurrentAvailabilityLoader;
import com.jalrono.train.ixitrain.current_reservation.model.CurrentAvailabilityModel;
import com.jalrono.train.ixitrain.model.Station;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.StubServer;

/** Current booking at a station: a station typed on the screen, the form the loader posts and the table it reads back. */
@RunWith(RobolectricTestRunner.class)
public class CurrentAvailabilityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        CacheManager.init(RuntimeEnvironment.getApplication(), null, null, "test-key", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTypedStationListsItsTrainsAndANumberIsRefusedWithAMessage() throws Exception {
        // As the home's drawer starts it.
        CurrentAvailabilityActivity screen = Robolectric.buildActivity(CurrentAvailabilityActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.jalrono.train.ixitrain.current_reservation.CurrentAvailabilityActivity")).setup().get();
        TextView input = screen.findViewById(R.id.station_name_or_code);
        input.setText("12345");
        screen.findViewById(R.id.btn_search_current_availability).performClick();
        TextView banner = screen.findViewById(R.id.errorMsg);
        waitFor(() -> banner.getText().length() > 0);
        assertEquals("Please enter a valid station", banner.getText().toString());
        // White on the red banner, not the page's dark grey.
        assertEquals(Color.WHITE, banner.getCurrentTextColor());

        // Typed as the suggestions write it.
        input.setText("New Delhi (NDLS)");
        screen.findViewById(R.id.btn_search_current_availability).performClick();
        ListView rows = screen.findViewById(R.id.lv_current_availability);
        waitFor(() -> rows.getAdapter().getCount() >= 2);
        boolean rajdhani = false;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            rajdhani |= "12952".equals(((CurrentAvailabilityModel) rows.getAdapter().getItem(i)).getTrainNumber());
        }
        assertTrue(rajdhani);
    }

    @Test
    public void aStationTypedWithItsBracketsTheWrongWayRoundIsRefusedWithAMessage() throws Exception {
        CurrentAvailabilityActivity screen = Robolectric.buildActivity(CurrentAvailabilityActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.jalrono.train.ixitrain.current_reservation.CurrentAvailabilityActivity")).setup().get();
        TextView input = screen.findViewById(R.id.station_name_or_code);
        input.setText("Delhi) (Ndls");
        screen.findViewById(R.id.btn_search_current_availability).performClick();
        TextView banner = screen.findViewById(R.id.errorMsg);
        waitFor(() -> banner.getText().length() > 0);
        assertEquals("Please enter a valid station", banner.getText().toString());
    }

    @Test
    public void aPickedStationRetypedAsAnotherSearchesTheTypedOne() throws Exception {
        CurrentAvailabilityActivity screen = Robolectric.buildActivity(CurrentAvailabilityActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.jalrono.train.ixitrain.current_reservation.CurrentAvailabilityActivity")).setup().get();
        AutoCompleteTextView input = screen.findViewById(R.id.station_name_or_code);
        // Mumbai Central picked from the suggestions, which searches it at once.
        input.requestFocus();
        input.setText("BCT");
        waitFor(() -> input.getAdapter().getCount() > 0);
        // As the dropdown does: the suggestion's name into the field, then the tap.
        Station picked = (Station) input.getAdapter().getItem(0);
        input.setText(picked.getStationName());
        ListView suggestions = new ListView(screen);
        suggestions.setAdapter(input.getAdapter());
        input.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The field then changed to New Delhi's code and searched again.
        input.requestFocus();
        input.setText("NDLS");
        waitFor(() -> input.getAdapter().getCount() > 0 && "NDLS".equals(((Station) input.getAdapter().getItem(0)).getStationCode()));
        screen.findViewById(R.id.btn_search_current_availability).performClick();
        ListView rows = screen.findViewById(R.id.lv_current_availability);
        waitFor(() -> rows.getAdapter().getCount() > 0
                && "NDLS".equals(((CurrentAvailabilityModel) rows.getAdapter().getItem(0)).getSource()));
    }

    @Test
    public void trainsLeavingTheStationWithSeatsPerClass() {
        ArrayList<CurrentAvailabilityModel> rows = new CurrentAvailabilityLoader(RuntimeEnvironment.getApplication(), "NDLS").fetchAvailability();
        CurrentAvailabilityModel rajdhani = null;
        for (CurrentAvailabilityModel row : rows) {
            if ("12952".equals(row.getTrainNumber())) {
                rajdhani = row;
            }
        }
        assertEquals("Delhi Mumbai Rajdhani Express", rajdhani.getTrainName());
        assertEquals("16:55", rajdhani.getDepartureTime());
        assertEquals("BCT", rajdhani.getDestination());
        assertEquals("128", rajdhani.getClass3A());
        assertEquals("NE", rajdhani.getClassSL());
        assertTrue(rows.size() >= 2);
    }

    @Test
    public void aStationWithoutTrainsGivesNoRows() {
        assertTrue(new CurrentAvailabilityLoader(RuntimeEnvironment.getApplication(), "XYZ").fetchAvailability().isEmpty());
    }
}
