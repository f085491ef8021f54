package com.jalrono.mypnrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.mypnrlib.adapter.TripListAdapter;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.fragment.TripListFragment;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ixitrain.addpnr.AddPnrFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The trips screen's list and add-PNR form: a PNR added shows with its status, a bad one shows the code's error, a trip is deleted. */
@RunWith(RobolectricTestRunner.class)
public class TripListTest {

    /** Holds the trip list and the add form as the trips screen does (that screen waits on other parts' screens). */
    public static class TripsHost extends AppCompatActivity implements TripListFragment.Callbacks {
        final List<String> added = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, TripListFragment.newInstance(),
                    TripListFragment.TAG).commitNow();
        }

        void openAddForm() {
            AddPnrFragment fragment = AddPnrFragment.newInstance();
            fragment.setCallbacks((itinerary, manually) -> added.add(itinerary.getPnr()));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, AddPnrFragment.TAG)
                    .addToBackStack(AddPnrFragment.TAG).commit();
            getSupportFragmentManager().executePendingTransactions();
        }

        @Override
        public void onDisplayTrainDetails(TrainItinerary itinerary) {
        }

        @Override
        public void onFlightPnrDetailsRequired(FlightItinerary flight) {
        }

        @Override
        public void onDisplayFlightDetails(FlightItinerary flight) {
        }

        @Override
        public void onDisplayHotelDetails(HotelItinerary hotel) {
        }
    }

    private StubServer server;
    private Application app;
    private TripsHost host;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        MyPNR.init(MyPNR.Mode.TRAIN, app, "/mypnr_providers.js", false);
        host = Robolectric.buildActivity(TripsHost.class).setup().get();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    private void addPnr(String pnr) {
        host.openAddForm();
        ((EditText) host.findViewById(R.id.et_pnr)).setText(pnr);
        host.findViewById(R.id.btn_add_pnr).performClick();
    }

    /** The texts of the trip rows of the list. */
    private List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        TripListAdapter adapter = (TripListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TripListAdapter.TravelItem) {
                collect(adapter.getView(i, null, list), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The message of the dialog on screen, or "". */
    private static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void aPnrAddedShowsInTheListWithItsStatusAndIsDeleted() throws Exception {
        ListView list = host.findViewById(R.id.lv_trips);
        addPnr("4307654321");
        AuthTestSupport.waitFor(() -> host.added.contains("4307654321"));
        AuthTestSupport.waitFor(() -> rowTexts(list).toString().contains("12301"));
        List<String> row = rowTexts(list);
        assertTrue(row.toString(), row.contains("CNF") && row.contains("WL 1"));

        TripListAdapter adapter = (TripListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int position = 0;
        while (!(adapter.getItem(position) instanceof TripListAdapter.TravelItem)) {
            position++;
        }
        list.getOnItemLongClickListener().onItemLongClick(list, adapter.getView(position, null, list), position + list.getHeaderViewsCount(), position);
        adapter.getView(position, null, list).findViewById(R.id.ib_delete_action).performClick();
        AuthTestSupport.waitFor(() -> !rowTexts(list).toString().contains("12301"));
        assertTrue(OrmDatabaseHelper.getInstance(app).getTrainItineraryDao().queryForEq("pnr", "4307654321").get(0).isDeleted());
    }

    @Test
    public void aShortPnrIsRefusedAndAnUnknownOneShowsTheError() throws Exception {
        addPnr("430765");
        AuthTestSupport.waitFor(() -> AuthTestSupport.toasts().contains(app.getString(R.string.invalid_train_pnr)));

        addPnr("9999999999");
        List<String> errors = Arrays.asList(app.getString(R.string.error_pnr_check), app.getString(R.string.error_irctc_check));
        AuthTestSupport.waitFor(() -> errors.contains(dialogMessage()));
        assertEquals(0, OrmDatabaseHelper.getInstance(app).getTrainItineraryDao().countOf());
    }
}
