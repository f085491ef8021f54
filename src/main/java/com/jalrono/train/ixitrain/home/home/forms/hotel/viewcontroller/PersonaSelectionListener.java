package com.jalrono.train.ixitrain.home.home.forms.hotel.viewcontroller;

import com.jalrono.lib.hotels.core.search.data.RoomChoice;
import com.jalrono.lib.hotels.core.search.helper.RoomChoiceHelper;
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.PersonaAdapter;

/**
 * A new persona starts the rooms afresh: one room with that persona's defaults.
 */
class PersonaSelectionListener implements PersonaAdapter.OnPersonaSelectedListener {

    private final HotelPersonaAndRoomSelectionFragment fragment;

    PersonaSelectionListener(HotelPersonaAndRoomSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPersonaSelected(RoomChoice.Persona persona) {
        fragment.roomChoiceHelper = new RoomChoiceHelper(persona);
        fragment.setupRoomList();
    }
}
