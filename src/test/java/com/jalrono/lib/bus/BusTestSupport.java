package com.jalrono.lib.bus;

import static com.jalrono.lib.auth.AuthTestSupport.waitFor;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.bus.booking.loader.SeatBlockLoader;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.BusSeatDetail;
import com.jalrono.lib.bus.common.entity.BusSeatEntity;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.bus.detail.entity.SeatBlock;
import com.jalrono.lib.bus.result.ui.fragment.BusResultFragment;
import com.jalrono.lib.bus.search.task.BusSeatLoader;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeSet;

/** Seats held on tomorrow's Bangalore to Chennai buses, as the booking screens leave them for payment. */
public final class BusTestSupport {

    private BusTestSupport() {
    }

    static BusSearchRequest tomorrowsSearch() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        return new BusSearchRequest("Bangalore", 2659667, "Chennai", 2659923, tomorrow.getTime());
    }

    /** The bus at the given place of the search's results (cheapest first), picked; its search token stays with the host. */
    static BusResult pick(BusHostActivity host, BusSearchRequest request, int listed) {
        host.show(BusResultFragment.newInstance(request));
        RecyclerView results = host.findViewById(R.id.rv_bus_results);
        waitFor(() -> results.getAdapter().getItemCount() == 3);
        results.measure(0, 0);
        results.layout(0, 0, 1080, 4000);
        results.getChildAt(listed).performClick();
        return (BusResult) host.handedOn.get(host.handedOn.size() - 1);
    }

    /** Holds the first free seats of the listed bus at the given place, one for each passenger named. */
    public static BusBookingDetail hold(BusHostActivity host, int listed, String... passengers) {
        BusSearchRequest request = tomorrowsSearch();
        BusResult bus = pick(host, request, listed);
        BusFare fare = ((TreeSet<BusFare>) bus.getFares()).first();

        BusBookingDetail booking = new BusBookingDetail();
        booking.setOrigin(request.getOrigin());
        booking.setDestination(request.getDestination());
        booking.setBusOperator(bus.getBusOperator());
        booking.setLeaveDate(request.getLeaveDate());
        booking.setBusFare(fare);
        booking.setEmail("asha.rao@example.com");
        booking.setMobileNumber("9812345670");
        booking.setPickupPoint(bus.getPickupPoints().get(0));
        booking.setDropPoint(bus.getDropPoints().get(0));
        BusSeatEntity seats = new BusSeatLoader(host, host.searchToken, fare.getProviderId(), fare.getBusId()).loadInBackground();
        int n = 0;
        double total = 0;
        for (Map<Integer, BusSeatDetail> row : seats.getLowerDeck().values()) {
            for (BusSeatDetail seat : row.values()) {
                if (n < passengers.length && seat != null && seat.getSeatStatus() == BusSeatDetail.Availability.AVAILABLE
                        && seat.getReservedFor() != BusSeatDetail.Gender.FEMALE) {
                    BusBookingDetail.UserBookingDetail traveller = booking.newUserBookingDetail();
                    traveller.setName(passengers[n]);
                    traveller.setAge("30");
                    traveller.setGender("male");
                    traveller.setPrimary(n++ == 0);
                    booking.getSeatMap().put(seat, traveller);
                    total += seat.getTotalFare();
                }
            }
        }
        fare.setTotalFare(total);
        booking.setSeatBlock((SeatBlock) new SeatBlockLoader(host, booking).loadInBackground());
        return booking;
    }
}
