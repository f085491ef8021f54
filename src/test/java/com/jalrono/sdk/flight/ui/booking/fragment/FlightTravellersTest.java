package com.jalrono.sdk.flight.ui.booking.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.textfield.TextInputLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.auth.AuthHostActivity;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest.TravelClass;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.jalrono.sdk.flight.base.util.FlightUtils;
import com.jalrono.sdk.flight.ui.FlightSdk;
import com.jalrono.sdk.flight.ui.FlightsActivity;
import com.jalrono.sdk.flight.ui.LoginManager;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.searchresults.FlightSearchRequest;
import com.jalrono.train.ixitrain.flights.FlightSearchCallback;
import com.jalrono.train.ixitrain.flights.FlightsSdkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The saved travellers' picker and its add/edit form (nothing in the app adds them, see the README), held by a
 * screen as the booking would: the signed-in user's saved travellers on the server, the form's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightTravellersTest {

    /** A screen that holds the picker and keeps what it hands back. */
    public static class TravellersHost extends AppCompatActivity {
        final List<SelectTravellersFragment.SelectedTravellers> chosen = new ArrayList<>();
    }

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        FlightSdk.initialize(RuntimeEnvironment.getApplication(), "INR", "iximatr");
        FlightSdk.getInstance().setSession(new FlightSearchCallback());
    }

    @After
    public void tearDown() {
        if (IxiAuth.getInstance().isUserLoggedIn()) {
            IxiAuth.getInstance().clearSession();
        }
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /** The picker's row of a traveller, or null. */
    private static View row(SelectTravellersFragment picker, String name) {
        LinearLayout rows = picker.getView().findViewById(R.id.ll_pax_rows_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView shown = rows.getChildAt(i).findViewById(R.id.tv_pax_name);
            if (shown != null && shown.getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The picker's "add" row with the text. */
    private static View addRow(SelectTravellersFragment picker, String text) {
        LinearLayout rows = picker.getView().findViewById(R.id.ll_pax_rows_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView shown = rows.getChildAt(i).findViewById(R.id.tv_add_traveller_text);
            if (shown != null && shown.getText().toString().equals(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean checked(View row) {
        return ((CheckBox) row.findViewById(R.id.cb_pax)).isChecked();
    }

    /**
     * Signs in, searches a route in ten days for the travellers, and holds the picker as the booking would with the
     * first flight and its cheapest fare.
     */
    private static SelectTravellersFragment pickerFor(TravellersHost host, String to, int adults, int children) throws Exception {
        AuthHostActivity auth = Robolectric.buildActivity(AuthHostActivity.class).setup().get();
        IxiAuth.getInstance().login(auth, LoginRequest.build("asha.rao@example.com", "rail-pass-42",
                IxiAuth.GrantType.EMAILPSSWD), new LoginCallback() {
        });
        AuthTestSupport.waitFor(() -> LoginManager.getInstance().isLoggedIn());

        // The first flight of the search and its cheapest fare.
        Calendar depart = Calendar.getInstance();
        depart.add(Calendar.DATE, 10);
        FlightSdk.getInstance().startSearch(RuntimeEnvironment.getApplication(), FlightsSdkActivity.class,
                new FlightSearchRequest.Builder().departAirport("DEL").arriveAirport(to).departDate(depart.getTime())
                        .adultCount(adults).childCount(children).travelClass(TravelClass.ECONOMY).build());
        Intent search = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            search = FlightsActivity.ActionNames.RESULTS_FLIGHT_SEARCH.equals(next.getAction()) ? next : search;
        }
        FlightsSdkActivity results = Robolectric.buildActivity(FlightsSdkActivity.class, search).setup().get();
        waitFor(() -> results.findViewById(R.id.pb_polling) != null
                && results.findViewById(R.id.pb_polling).getVisibility() == View.GONE);
        RecyclerView list = results.findViewById(R.id.rv_outbound_flights);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(results).getNextStartedActivity();
        IFlightResult result = (IFlightResult) detail.getSerializableExtra("KEY_FLIGHT_RESULT");
        FlightSearchResponse response = (FlightSearchResponse) detail.getSerializableExtra("KEY_SEARCH_RESPONSE");

        SelectTravellersFragment picker = SelectTravellersFragment.newInstance(response, result,
                FlightUtils.getCheapestFare(result), null);
        picker.setListener(host.chosen::add);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        waitFor(() -> row(picker, "Dev Rao") != null);

        return picker;
    }

    @Test
    public void theSignedInUsersSavedTravellersArePickedAndOneAddedReachesTheServerAndTheList() throws Exception {
        TravellersHost host = Robolectric.buildActivity(TravellersHost.class).setup().get();
        SelectTravellersFragment picker = pickerFor(host, "BOM", 2, 1);
        waitFor(() -> row(picker, "Kabir Rao") != null);

        // The account's saved travellers, by their age on the day of travel; nothing picked yet.
        assertEquals("2 Adults, 1 Child", ((Toolbar) picker.getView().findViewById(R.id.toolbar)).getSubtitle().toString());
        assertNotNull(row(picker, "Asha Rao"));
        assertNotNull(row(picker, "Dev Rao"));
        MenuItemDone done = new MenuItemDone(picker);
        assertFalse(done.visible());

        // A new adult, through the add form: saved on the server, listed again from it and picked.
        addRow(picker, "Add adult").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment form = host.getSupportFragmentManager().findFragmentByTag(AddFlightTravellerFragment.CANONICAL_NAME);
        assertEquals("Adult", ((TextInputLayout) form.getView().findViewById(R.id.til_traveller_type_container))
                .getEditText().getText().toString());
        ((EditText) form.getView().findViewById(R.id.et_booking_first_name)).setText("Meera");
        ((EditText) form.getView().findViewById(R.id.et_booking_last_name)).setText("Iyer");
        form.getView().findViewById(R.id.btn_save).performClick();
        waitFor(() -> row(picker, "Meera Iyer") != null
                && host.getSupportFragmentManager().findFragmentByTag(AddFlightTravellerFragment.CANONICAL_NAME) == null);
        assertTrue(checked(row(picker, "Meera Iyer")));
        assertTrue(done.visible());

        // A second adult fills the two seats: the other adult can no longer be picked.
        row(picker, "Asha Rao").findViewById(R.id.ll_name_checkbox_container).performClick();
        assertTrue(checked(row(picker, "Asha Rao")));
        assertFalse(row(picker, "Dev Rao").findViewById(R.id.ll_name_checkbox_container).isEnabled());
        row(picker, "Kabir Rao").findViewById(R.id.ll_name_checkbox_container).performClick();

        // Done hands the picked travellers to the caller.
        done.tap();
        assertEquals(1, host.chosen.size());
        List<String> picked = new ArrayList<>();
        for (PassengerProfile p : host.chosen.get(0).getAll()) {
            picked.add(p.getFirstName() + " " + p.getType());
            assertTrue(p.getId() > 0);
        }
        assertEquals("[Meera ADULT, Asha ADULT, Kabir CHILD]", picked.toString());
    }

    @Test
    public void aPickedTravellerEditedAndSavedStaysPickedOnce() throws Exception {
        TravellersHost host = Robolectric.buildActivity(TravellersHost.class).setup().get();
        SelectTravellersFragment picker = pickerFor(host, "BOM", 2, 0);
        row(picker, "Asha Rao").findViewById(R.id.ll_name_checkbox_container).performClick();
        assertTrue(checked(row(picker, "Asha Rao")));

        // Her edit icon opens the form with her details; saved unchanged, the form closes.
        row(picker, "Asha Rao").findViewById(R.id.iv_pax_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddFlightTravellerFragment form = (AddFlightTravellerFragment) host.getSupportFragmentManager()
                .findFragmentByTag(AddFlightTravellerFragment.CANONICAL_NAME);
        waitFor(() -> "Asha".equals(((EditText) form.getView().findViewById(R.id.et_booking_first_name)).getText().toString()));
        form.getView().findViewById(R.id.btn_save).performClick();
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(AddFlightTravellerFragment.CANONICAL_NAME) == null
                && row(picker, "Asha Rao") != null);

        // Done hands her over once.
        new MenuItemDone(picker).tap();
        List<String> picked = new ArrayList<>();
        for (PassengerProfile p : host.chosen.get(0).getAll()) {
            picked.add(p.getFirstName() + " " + p.getType());
        }
        assertEquals("[Asha ADULT]", picked.toString());
    }

    /** The picker's Done action in its toolbar. */
    private static final class MenuItemDone {
        private final Toolbar toolbar;

        MenuItemDone(SelectTravellersFragment picker) {
            toolbar = picker.getView().findViewById(R.id.toolbar);
        }

        boolean visible() {
            return toolbar.getMenu().findItem(100).isVisible();
        }

        void tap() {
            toolbar.getMenu().performIdentifierAction(100, 0);
        }
    }

    @Test
    public void aSavedTravellerWithoutThePassportAJourneyAbroadAsksForIsEditedNotPicked() throws Exception {
        TravellersHost host = Robolectric.buildActivity(TravellersHost.class).setup().get();
        SelectTravellersFragment picker = pickerFor(host, "DXB", 1, 0);
        row(picker, "Dev Rao").findViewById(R.id.ll_name_checkbox_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(checked(row(picker, "Dev Rao")));
        assertTrue(host.chosen.isEmpty());
        AddFlightTravellerFragment form = (AddFlightTravellerFragment) host.getSupportFragmentManager()
                .findFragmentByTag(AddFlightTravellerFragment.CANONICAL_NAME);
        waitFor(() -> "Dev".equals(((EditText) form.getView().findViewById(R.id.et_booking_first_name)).getText().toString()));
        assertEquals(host.getString(R.string.ifl_edit_traveller),
                ((Toolbar) form.getView().findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.ll_passport_no_container).getVisibility());
        assertEquals(View.GONE, form.getView().findViewById(R.id.ll_resident_id_card_no_container).getVisibility());
    }

    /** Opens the add form for a child of a booking on the date, as the picker's "Add child" row does. */
    private static AddFlightTravellerFragment childForm(Calendar travel) {
        AddFlightTravellerFragment.BookingRequest request = new AddFlightTravellerFragment.BookingRequest();
        request.setDate(travel.getTime());
        request.setAirlines(new HashSet<>());
        request.setTravellerType(PassengerProfile.TravellerType.CHILD);
        AddFlightTravellerFragment form = AddFlightTravellerFragment.newInstance(request, AddFlightTravellerFragment.Mode.ADD);
        TravellersHost host = Robolectric.buildActivity(TravellersHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        return form;
    }

    @Test
    public void theFormRefusesANameOfOneLetterAndSavesNothing() {
        AddFlightTravellerFragment form = childForm(Calendar.getInstance());
        List<PassengerProfile> saved = new ArrayList<>();
        form.setListener(saved::add);
        ((EditText) form.getView().findViewById(R.id.et_booking_first_name)).setText(" K ");
        ((EditText) form.getView().findViewById(R.id.et_booking_last_name)).setText("Rao");
        form.getView().findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First name should be atleast two characters.", ShadowToast.getTextOfLatestToast());
        assertTrue(saved.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aChildWhoseNationalityTheFareLeavesOptionalIsSavedWhenOneIsTyped() throws Exception {
        AuthHostActivity auth = Robolectric.buildActivity(AuthHostActivity.class).setup().get();
        IxiAuth.getInstance().login(auth, LoginRequest.build("asha.rao@example.com", "rail-pass-42",
                IxiAuth.GrantType.EMAILPSSWD), new LoginCallback() {
        });
        AuthTestSupport.waitFor(() -> LoginManager.getInstance().isLoggedIn());
        // A fare whose booking asks no traveller type for a country: the form shows a child's nationality, optional.
        com.jalrono.sdk.flight.base.booking.entity.BookingFields fields = new com.jalrono.sdk.flight.base.booking.entity.BookingFields();
        fields.setAdultFieldToType(new java.util.HashMap<>());
        fields.setChildFieldToType(java.util.Collections.singletonMap("paxNationality",
                com.jalrono.sdk.flight.base.booking.entity.BookingFields.Type.OPTIONAL));
        fields.setInfantFieldToType(new java.util.HashMap<>());
        AddFlightTravellerFragment.BookingRequest request = new AddFlightTravellerFragment.BookingRequest();
        request.setDate(Calendar.getInstance().getTime());
        request.setAirlines(new HashSet<>());
        request.setTravellerType(PassengerProfile.TravellerType.CHILD);
        request.setBookingFields(fields);
        AddFlightTravellerFragment form = AddFlightTravellerFragment.newInstance(request, AddFlightTravellerFragment.Mode.ADD);
        TravellersHost host = Robolectric.buildActivity(TravellersHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        List<PassengerProfile> saved = new ArrayList<>();
        form.setListener(saved::add);
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.ll_nationality_container).getVisibility());

        ((EditText) form.getView().findViewById(R.id.et_booking_first_name)).setText("Kabir");
        ((EditText) form.getView().findViewById(R.id.et_booking_last_name)).setText("Rao");
        ((EditText) form.getView().findViewById(R.id.atv_nationality)).setText("India");
        form.getView().findViewById(R.id.btn_save).performClick();
        waitFor(() -> !saved.isEmpty());

        assertEquals(1, saved.size());
        assertEquals("Kabir Rao", saved.get(0).getFirstName() + " " + saved.get(0).getLastName());
        assertEquals(PassengerProfile.TravellerType.CHILD, saved.get(0).getType());
        assertTrue(saved.get(0).getId() > 0);
    }

    @Test
    public void aChildsBirthDateIsPickedBetweenTwoAndTwelveYearsBeforeTheTravelDate() {
        Calendar travel = Calendar.getInstance();
        travel.add(Calendar.MONTH, 2);
        AddFlightTravellerFragment form = childForm(travel);
        form.getView().findViewById(R.id.et_booking_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar earliest = (Calendar) travel.clone();
        earliest.add(Calendar.YEAR, -12);
        earliest.add(Calendar.DATE, 1);
        Calendar latest = (Calendar) travel.clone();
        latest.add(Calendar.YEAR, -2);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
        assertEquals(day.format(earliest.getTime()), day.format(picker.getDatePicker().getMinDate()));
        assertEquals(day.format(latest.getTime()), day.format(picker.getDatePicker().getMaxDate()));

        // A date within them is written day first.
        picker.updateDate(travel.get(Calendar.YEAR) - 5, Calendar.MARCH, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("09/03/" + (travel.get(Calendar.YEAR) - 5),
                ((EditText) form.getView().findViewById(R.id.et_booking_dob)).getText().toString());
    }
}
