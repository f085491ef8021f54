package com.jalrono.lib.hotels;

import static com.jalrono.lib.hotels.HotelTestSupport.texts;
import static com.jalrono.lib.hotels.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.hotels.booking.fragments.CountriesDialogFragment;
import com.jalrono.lib.hotels.booking.fragments.HotelGuestDetailFragment;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelPollingPrice;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.RoomListHelper;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.hotels.HotelBookingActivity;
import com.jalrono.train.ixitrain.hotels.HotelBookingDetailActivity;
import com.jalrono.train.ixitrain.hotels.HotelMyBookingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/** A pay-at-hotel booking for a signed-in guest (a hotel with no image), then the guest's bookings, one booking's detail and its cancellation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HotelBookingJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = HotelTestSupport.start();
    }

    @After
    public void tearDown() {
        HotelTestSupport.stop(server);
    }

    /** Signs the guest in and opens the booking screen of a pay-at-hotel offer, as the hotel page opens it. */
    private static HotelBookingActivity openBooking() {
        boolean[] loggedIn = new boolean[1];
        IxiAuth.getInstance().login(Robolectric.buildActivity(HotelMyBookingsActivity.class).setup().get(), LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                    @Override
                    public void onLoginSuccessFull(LoginResult result) {
                        loggedIn[0] = true;
                    }
                });
        waitFor(() -> loggedIn[0]);

        // What the host hands in: the stay, the hotel and its pay-at-hotel offer (as the polling search builds them).
        HotelSearchRequest request = HotelSearchRequest.buildCitySearchRequest("503b2a6be4b032e338f0e1a5", "Pune");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 10);
        request.setCheckInDate(day.getTime());
        day.add(Calendar.DAY_OF_YEAR, 2);
        request.setCheckOutDate(day.getTime());
        request.setRoomList(new RoomListHelper().getRoomList());
        Hotel hotel = new Hotel();
        hotel.setId("h-202");
        hotel.setXId(202);
        hotel.setName("Station Road Lodge");
        hotel.setAddress("3 Station Road");
        hotel.setCityName("Pune");
        hotel.setCityXId(1063489);
        Provider provider = new Provider();
        provider.setProviderID(213);
        provider.setName("Pay at hotel");
        provider.setRedirectionType(Provider.RedirectionType.IXIBOOK);
        provider.setCurrency("INR");
        HotelPollingPrice price = new HotelPollingPrice();
        price.setBasePrice(800.0);
        price.setTaxes(100.0);
        price.setFee(0.0);
        provider.setHotelPrices(List.of(price));
        provider.setMinimumPrice(900);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelBookingActivity.class)
                .putExtra("KEY_SEARCH_REQUEST", request).putExtra("KEY_HOTEL", hotel).putExtra("KEY_PROVIDER", provider);
        HotelBookingActivity booking = Robolectric.buildActivity(HotelBookingActivity.class, intent).setup().get();
        assertEquals("Asha Rao", ((TextView) booking.findViewById(R.id.tv_guest_name)).getText().toString());

        return booking;
    }

    @Test
    public void aBookingIsListedShownAndCancelled() {
        HotelBookingActivity booking = openBooking();
        assertEquals("Pay at hotel", ((TextView) booking.findViewById(R.id.tv_payat_hotel)).getText().toString());
        booking.findViewById(R.id.tv_payat_hotel).performClick();
        waitFor(() -> booking.findViewById(R.id.tv_payble_amount) != null);
        assertTrue(((TextView) booking.findViewById(R.id.tv_payble_amount)).getText().toString().endsWith("1800"));

        // The guest's bookings.
        assertEquals("View booking", ((TextView) booking.findViewById(R.id.btn_view_booking)).getText().toString());
        booking.findViewById(R.id.btn_view_booking).performClick();
        Intent mine = shadowOf(booking).getNextStartedActivity();
        HotelMyBookingsActivity list = Robolectric.buildActivity(HotelMyBookingsActivity.class, mine).setup().get();
        waitFor(() -> texts(list.findViewById(R.id.rv_mybookings), R.id.tv_hotel_name).equals(List.of("Station Road Lodge")));
        ((android.view.View) list.findViewById(R.id.rl_row)).performClick();

        // The booking's detail; cancelling it.
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        HotelBookingDetailActivity detail = Robolectric.buildActivity(HotelBookingDetailActivity.class, detailIntent).setup().get();
        waitFor(() -> detail.findViewById(R.id.button_cancel_booking) != null);
        // The header reads light on the dark cover.
        TextView hotelName = detail.findViewById(R.id.fl_cover).findViewById(R.id.tv_hotel_name);
        assertEquals("Station Road Lodge", hotelName.getText().toString());
        assertEquals(android.graphics.Color.WHITE, hotelName.getCurrentTextColor());
        assertEquals("Cancel booking", ((TextView) detail.findViewById(R.id.button_cancel_booking)).getText().toString());
        // The control that calls the hotel shows.
        waitFor(() -> detail.findViewById(R.id.iv_call_hotel) != null && detail.findViewById(R.id.iv_call_hotel).getHeight() > 0);
        detail.findViewById(R.id.button_cancel_booking).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitFor(() -> texts(list.findViewById(R.id.rv_mybookings), R.id.tv_cancel_booking).equals(List.of(list.getString(R.string.cancelled))));
    }

    @Test
    public void theGuestsPhoneIsEditedWithACountryPickedFromTheList() {
        HotelBookingActivity booking = openBooking();
        assertEquals(List.of("Edit guest details"), texts(booking.findViewById(R.id.ll_guest_details), android.view.View.NO_ID));
        booking.findViewById(R.id.ll_guest_details).performClick();
        waitFor(() -> booking.getSupportFragmentManager().findFragmentByTag(HotelGuestDetailFragment.TAG2) != null);
        android.view.View form = booking.getSupportFragmentManager().findFragmentByTag(HotelGuestDetailFragment.TAG2).getView();
        // Each field says what it is, and the country code sits beside the mobile number.
        assertEquals(List.of("Email", "First name", "Last name", "Mobile number"), java.util.stream.Stream.of(R.id.edt_email,
                R.id.edt_firstname, R.id.edt_lastname, R.id.edt_mobile).map(id -> String.valueOf(((EditText) form.findViewById(id)).getHint())).toList());
        android.view.View code = form.findViewById(R.id.tv_country_code);
        android.view.View mobile = form.findViewById(R.id.edt_mobile);
        assertEquals(mobile.getParent(), code.getParent());
        assertTrue(code.getRight() <= mobile.getLeft() && code.getBottom() > mobile.getTop());
        ((EditText) form.findViewById(R.id.edt_mobile)).setText("7700900123");

        form.findViewById(R.id.tv_country_code).performClick();
        waitFor(() -> booking.getSupportFragmentManager().findFragmentByTag(CountriesDialogFragment.TAG2) != null);
        ListView countries = ((DialogFragment) booking.getSupportFragmentManager().findFragmentByTag(CountriesDialogFragment.TAG2))
                .getDialog().findViewById(R.id.lv_countries);
        int row = 0;
        while (!"United Kingdom".equals(((TextView) countries.getAdapter().getView(row, null, countries)
                .findViewById(R.id.tv_country_name)).getText().toString())) {
            row++;
        }
        countries.performItemClick(null, row, row);
        assertEquals("(+44)", ((TextView) form.findViewById(R.id.tv_country_code)).getText().toString());

        assertEquals("Done", ((TextView) form.findViewById(R.id.btn_edit_done)).getText().toString());
        form.findViewById(R.id.btn_edit_done).performClick();
        waitFor(() -> booking.getSupportFragmentManager().findFragmentByTag(HotelGuestDetailFragment.TAG2) == null);
        assertEquals("+44 7700900123", ((TextView) booking.findViewById(R.id.tv_guest_phone)).getText().toString());
    }

    @Test
    public void aBookingSentJustBeforeTheScreenTurnsIsStillConfirmed() {
        Intent intent = openBooking().getIntent();
        org.robolectric.android.controller.ActivityController<HotelBookingActivity> screen =
                Robolectric.buildActivity(HotelBookingActivity.class, intent).setup();
        screen.get().findViewById(R.id.tv_payat_hotel).performClick();
        // The phone is turned while the booking is on its way.
        android.content.res.Configuration turnedConfig = new android.content.res.Configuration(screen.get().getResources().getConfiguration());
        turnedConfig.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turnedConfig);
        HotelBookingActivity turned = screen.get();
        waitFor(() -> turned.findViewById(R.id.tv_payble_amount) != null);
        assertTrue(((TextView) turned.findViewById(R.id.tv_payble_amount)).getText().toString().endsWith("1800"));
    }
}
