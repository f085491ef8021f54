package com.jalrono.lib.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.HotelSearchResponse;
import com.jalrono.lib.hotels.searchresults.framework.fragment.HotelSearchWorkerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The results stream: the worker reads the server's events for a city search into one hotel list. */
@RunWith(RobolectricTestRunner.class)
public class HotelSearchStreamTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Object> search(HotelSearchRequest request) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<Object> events = new ArrayList<>();
        HotelSearchWorkerFragment worker = HotelSearchWorkerFragment.newInstance(request);
        worker.setPageCallbacks(new HotelSearchWorkerFragment.PageCallbacks() {
            public void onSearchStarted() {
            }

            public void onResultsReceived(HotelSearchResponse response) {
                events.add(response);
            }

            public void onSearchComplete() {
                events.add("complete");
            }

            public void onError() {
                events.add("error");
            }
        });
        worker.setCallbacks(reason -> events.add(reason));
        activity.getSupportFragmentManager().beginTransaction().add(worker, HotelSearchWorkerFragment.TAG2).commitNow();
        for (int i = 0; i < 200 && !events.contains("complete") && !events.contains("error"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }

    @Test
    public void cityResultsArriveByPopularityPricedForTheRooms() throws Exception {
        HotelSearchRequest request = HotelSearchRequest.buildCitySearchRequest("503b2a70e4b032e338f0ee67", "New Delhi");
        List<Object> events = search(request);

        assertEquals("complete", events.get(events.size() - 1));
        HotelSearchResponse response = (HotelSearchResponse) events.get(events.size() - 2);
        List<String> names = new ArrayList<>();
        for (Hotel hotel : response.getHotels()) {
            names.add(hotel.getName());
        }
        assertEquals(List.of("Connaught Grand", "Paharganj Residency", "Karol Bagh Inn"), names);
        Hotel cheapest = response.getHotels().get(1);
        assertNotNull(cheapest.getCheapestProvider());
        assertEquals(1800, cheapest.getCheapestProvider().getMinRoomPrice().getPrice());
    }

    @Test
    public void aPlaceWithNoHotelsReportsNoneFound() throws Exception {
        List<Object> events = search(HotelSearchRequest.buildLatLngSearchRequest(10.0, 10.0));

        assertEquals(HotelSearchWorkerFragment.ErrorReason.NO_HOTELS_FOUND, events.get(events.size() - 2));
    }
}
