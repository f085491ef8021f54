package com.jalrono.train.ixitrain.home.home.forms.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.hotels.core.search.data.HotelSearchRequest;
import com.jalrono.lib.hotels.core.search.data.RoomChoice;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewcontroller.HotelPersonaAndRoomSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** The room and guest screen: a persona picked, a room added, and apply hands the rooms back as the screen's result. */
@RunWith(RobolectricTestRunner.class)
public class HotelPersonaAndRoomSelectionTest {

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pickedPersonaAndAddedRoomComeBackAsTheResult() {
        HotelSearchRequest request = new HotelSearchRequest(new LinkedList<>(Arrays.asList(new RoomChoice(RoomChoice.Persona.COUPLE))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelPersonaAndRoomSelectionActivity.class)
                .putExtra("KEY_HOTEL_SEARCH_REQUEST", request);
        Activity screen = Robolectric.buildActivity(HotelPersonaAndRoomSelectionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.textview_persona_travel_mode).getVisibility());
        RecyclerView personas = screen.findViewById(R.id.rv_persona);
        row(personas, RoomChoice.Persona.FAMILY.ordinal()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rooms = screen.findViewById(R.id.rv_room_list);
        assertEquals(2, rooms.getAdapter().getItemCount());
        row(rooms, 1).findViewById(R.id.btn_hot_add_rooms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rooms.getAdapter().getItemCount());

        screen.findViewById(R.id.btn_apply).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked")
        List<RoomChoice> chosen = (List<RoomChoice>) shadowOf(screen).getResultIntent().getSerializableExtra("KEY_ROOM_LIST");
        assertEquals(2, chosen.size());
        assertEquals(RoomChoice.Persona.FAMILY, chosen.get(0).getPersona());
        assertEquals(RoomChoice.Persona.FAMILY, chosen.get(1).getPersona());
    }
}
