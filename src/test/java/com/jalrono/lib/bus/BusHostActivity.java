package com.jalrono.lib.bus;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.common.entity.BusSeatEntity;
import com.jalrono.lib.bus.booking.fragment.BusBookingConfirmationFragment;
import com.jalrono.lib.bus.booking.fragment.BusBookingFooterFragment;
import com.jalrono.lib.bus.booking.fragment.CancelTicketFragment;
import com.jalrono.lib.bus.booking.fragment.PassengerInfoFragment;
import com.jalrono.lib.bus.booking.fragment.SelectPickUpDropPointFragment;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusSeatDetail;
import com.jalrono.lib.bus.common.entity.PickupDropPoint;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.bus.detail.fragment.BusDetailFragment;
import com.jalrono.lib.bus.payment.entity.PaymentMode;
import com.jalrono.lib.bus.payment.entity.PaymentProvider;
import com.jalrono.lib.bus.payment.fragment.NetBankingFragment;
import com.jalrono.lib.bus.payment.fragment.PaymentOptionsFragment;
import com.jalrono.lib.bus.searchform.fragment.SeatLayoutFragment;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.Provider;
import com.jalrono.lib.bus.result.ui.fragment.BusResultFragment;
import com.jalrono.lib.bus.searchform.fragment.SearchFormFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the bus library's screens as the app's bus activities do (those wait on other parts, see
 * README), and notes what the screens hand on.
 */
public class BusHostActivity extends AppCompatActivity implements SearchFormFragment.SearchFormListener,
        BusResultFragment.ResultSelectionListener, BusDetailFragment.BookingCallback, SeatLayoutFragment.OnSeatsSelectedListener,
        SelectPickUpDropPointFragment.Callbacks, PassengerInfoFragment.UserDetailsListener,
        PaymentOptionsFragment.PaymentOptionsCallbacks, NetBankingFragment.BankPaymentListener,
        BusBookingConfirmationFragment.BookingConfirmationListener, BusBookingFooterFragment.FooterActionListener,
        CancelTicketFragment.Callbacks {

    public final List<Object> handedOn = new ArrayList<>();
    public String searchToken;
    public Map<Integer, Provider> providers;

    /** Shows the screen in place of the last one, whose work (a results search polling on) ends with it. */
    public void show(Fragment fragment) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment shown : getSupportFragmentManager().getFragments()) {
            transaction.remove(shown);
        }
        transaction.add(android.R.id.content, fragment).commitNow();
    }

    @Override
    public void onSearchRequested(BusSearchRequest searchRequest) {
        handedOn.add(searchRequest);
    }

    @Override
    public void onItinerarySelected(BusItinerary itinerary) {
        handedOn.add(itinerary);
    }

    @Override
    public void onItinerariesLoaded(List<BusItinerary> itineraries) {
    }

    @Override
    public void onResultSelected(String searchId, BusResult result, Map<Integer, Provider> providers) {
        searchToken = searchId;
        this.providers = providers;
        handedOn.add(result);
    }

    @Override
    public void onDirectBookingSelected(String searchId, BusResult result, Map<Integer, Provider> providers) {
        searchToken = searchId;
        this.providers = providers;
        handedOn.add(result);
    }

    @Override
    public void onBookingRequested(BusResult busResult, BusFare busFare) {
        handedOn.add(busFare);
    }

    @Override
    public void onSeatsSelected(BusSeatEntity busSeatEntity, HashMap<String, BusSeatDetail> seatMap) {
        handedOn.add(seatMap);
    }

    @Override
    public void onPointSelected(SelectPickUpDropPointFragment.Mode mode, PickupDropPoint point) {
        handedOn.add(point);
    }

    @Override
    public void onUserDetailsSubmitted(String emailAddress, String mobileNumber, String countryCode) {
        handedOn.add(emailAddress + " " + countryCode + " " + mobileNumber);
    }

    @Override
    public void onSeatDetailsSubmitted(Map<BusSeatDetail, BusBookingDetail.UserBookingDetail> seatBookingDetails) {
        handedOn.add(seatBookingDetails);
    }

    @Override
    public void onPaymentModeSelected(PaymentMode paymentMode, String couponCode) {
        handedOn.add(paymentMode);
    }

    @Override
    public void onPayWithBank(PaymentProvider selectedProvider, PaymentMode paymentMode) {
        handedOn.add(selectedProvider);
    }

    @Override
    public void onViewTripDetails(BusItinerary itinerary) {
        handedOn.add("trip " + itinerary.getId());
    }

    @Override
    public void onCancelTicket(BusItinerary itinerary) {
        handedOn.add("cancel " + itinerary.getId());
    }

    @Override
    public void onBookReturn(BusItinerary itinerary) {
    }

    @Override
    public void onCancelled(BusItinerary busItinerary) {
        handedOn.add(busItinerary);
    }

    @Override
    public void onCancelFailed() {
        handedOn.add("cancel failed");
    }
}
