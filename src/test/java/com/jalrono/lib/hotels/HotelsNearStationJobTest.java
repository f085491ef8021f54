package com.jalrono.lib.hotels;

import static com.jalrono.lib.hotels.HotelTestSupport.texts;
import static com.jalrono.lib.hotels.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainFareActivity;
import com.jalrono.train.ixitrain.hotels.HotelDetailActivity;
import com.jalrono.train.ixitrain.hotels.HotelResultActivity;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** The fare screen suggests hotels near the destination station, nearest first; a hotel opens its detail, "more" the results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HotelsNearStationJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = HotelTestSupport.start();
    }

    @After
    public void tearDown() {
        HotelTestSupport.stop(server);
    }

    @Test
    public void theFareScreenSuggestsHotelsNearTheDestination() {
        Train train = new Train();
        train.setTrainNumber("12951");
        train.setTrainName("Mumbai Delhi Rajdhani Express");
        train.setBoard("BCT");
        train.setBoardStation("Mumbai Central");
        train.setDeBoard("NDLS");
        train.setDeBoardStation("New Delhi");
        train.setBinDays("1111111");
        train.setFareClasses(new ArrayList<>(Arrays.asList("1A", "2A", "3A")));
        ArrayList<Schedule> stops = new ArrayList<>();
        for (String[] stop : new String[][] {{"BCT", "Mumbai Central"}, {"KOTA", "Kota"}, {"NDLS", "New Delhi"}}) {
            Schedule schedule = new Schedule();
            schedule.setDstCode(stop[0]);
            schedule.setDstName(stop[1]);
            stops.add(schedule);
        }
        // As the train options screen opens the fares.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainFareActivity.class)
                .putExtra("train", train).putExtra("trainList", new ArrayList<>(List.of(train))).putExtra("schList", stops)
                .putExtra("searchDate", new SimpleDateFormat("E, dd MMM yy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 86400000L * 3)));
        TrainFareActivity activity = Robolectric.buildActivity(TrainFareActivity.class, intent).setup().get();
        waitFor(() -> ((AdapterView<?>) activity.findViewById(R.id.concession_spinner)).getSelectedView() != null);
        // The spinners report their first selection (class, quota, age, concession) a frame after they are laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.fare_button).performClick();

        View root = activity.getWindow().getDecorView();
        waitFor(() -> !texts(root, R.id.tv_hotel_name).isEmpty());
        assertEquals("Paharganj Residency", texts(root, R.id.tv_hotel_name).get(0));
        assertEquals(List.of("Hotels around New Delhi"), texts(root, R.id.tv_category_title));

        // A hotel of the strip opens its detail.
        activity.findViewById(R.id.card_view).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        HotelDetailActivity hotel = Robolectric.buildActivity(HotelDetailActivity.class, detail).setup().get();
        waitFor(() -> texts(hotel.getWindow().getDecorView(), R.id.tv_hotel_overview_location).equals(List.of("8 Main Bazar, Paharganj")));

        // "More" opens the results around the station.
        activity.findViewById(R.id.tv_category_more_cta).performClick();
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("NDLS", ((HotelSearchRequest) results.getSerializableExtra("KEY_HOTEL_SEARCH_REQUEST")).getStationCode());
        HotelResultActivity around = Robolectric.buildActivity(HotelResultActivity.class, results).setup().get();
        ListView list = around.findViewById(R.id.lv_hotels);
        waitFor(() -> texts(list, R.id.tv_hotel_name).size() == 3);
        assertEquals("Paharganj Residency", texts(list, R.id.tv_hotel_name).get(0));
    }
}
